package pl.quaderex.publisher.versions;

/** Forex: another publisher's build, with the plain configuration of AppVersion. */
public class Forex extends AppVersion {
}
