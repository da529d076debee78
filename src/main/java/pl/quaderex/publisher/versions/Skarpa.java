package pl.quaderex.publisher.versions;

/** Skarpa: another publisher's build, with the plain configuration of AppVersion. */
public class Skarpa extends AppVersion {
}
