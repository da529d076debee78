package pl.quaderex.publisher.versions;

/** Brief: another publisher's build, with the plain configuration of AppVersion. */
public class Brief extends AppVersion {
}
