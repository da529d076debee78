package pl.quaderex.publisher.versions;

/** Dow: another publisher's build, with the plain configuration of AppVersion. */
public class Dow extends AppVersion {
}
