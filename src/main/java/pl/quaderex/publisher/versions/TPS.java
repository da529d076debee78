package pl.quaderex.publisher.versions;

/** TPS: another publisher's build, with the plain configuration of AppVersion. */
public class TPS extends AppVersion {
}
