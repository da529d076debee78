package pl.quaderex.publisher.versions;

/** Cash: another publisher's build, with the plain configuration of AppVersion. */
public class Cash extends AppVersion {
}
