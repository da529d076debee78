package pl.quaderex.publisher.versions;

/** Embuk: another publisher's build, with the plain configuration of AppVersion. */
public class Embuk extends AppVersion {
}
