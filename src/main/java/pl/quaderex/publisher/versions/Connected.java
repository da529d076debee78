package pl.quaderex.publisher.versions;

/** Connected: another publisher's build, with the plain configuration of AppVersion. */
public class Connected extends AppVersion {
}
