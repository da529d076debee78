package pl.quaderex.publisher.versions;

/** Handel: another publisher's build, with the plain configuration of AppVersion. */
public class Handel extends AppVersion {
}
