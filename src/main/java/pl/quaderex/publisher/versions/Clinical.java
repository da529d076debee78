package pl.quaderex.publisher.versions;

/** Clinical: another publisher's build, with the plain configuration of AppVersion. */
public class Clinical extends AppVersion {
}
