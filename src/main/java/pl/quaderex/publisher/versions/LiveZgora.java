package pl.quaderex.publisher.versions;

/** LiveZgora: another publisher's build, with the plain configuration of AppVersion. */
public class LiveZgora extends AppVersion {
}
