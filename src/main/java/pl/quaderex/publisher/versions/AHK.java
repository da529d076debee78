package pl.quaderex.publisher.versions;

/** AHK: another publisher's build, with the plain configuration of AppVersion. */
public class AHK extends AppVersion {
}
