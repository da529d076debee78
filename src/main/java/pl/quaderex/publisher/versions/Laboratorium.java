package pl.quaderex.publisher.versions;

/** Laboratorium: another publisher's build, with the plain configuration of AppVersion. */
public class Laboratorium extends AppVersion {
}
