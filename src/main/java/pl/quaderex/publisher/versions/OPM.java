package pl.quaderex.publisher.versions;

/** OPM: another publisher's build, with the plain configuration of AppVersion. */
public class OPM extends AppVersion {
}
