package pl.quaderex.publisher.versions;

/** Kirp: another publisher's build, with the plain configuration of AppVersion. */
public class Kirp extends AppVersion {
}
