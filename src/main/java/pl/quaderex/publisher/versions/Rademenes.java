package pl.quaderex.publisher.versions;

/** Rademenes: another publisher's build, with the plain configuration of AppVersion. */
public class Rademenes extends AppVersion {
}
