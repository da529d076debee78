package pl.quaderex.publisher.versions;

/** Elektronika: another publisher's build, with the plain configuration of AppVersion. */
public class Elektronika extends AppVersion {
}
