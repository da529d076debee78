package pl.quaderex.publisher.versions;

/** WydawnictwoLudowe: another publisher's build, with the plain configuration of AppVersion. */
public class WydawnictwoLudowe extends AppVersion {
}
