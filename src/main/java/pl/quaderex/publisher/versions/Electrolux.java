package pl.quaderex.publisher.versions;

/** Electrolux: another publisher's build, with the plain configuration of AppVersion. */
public class Electrolux extends AppVersion {
}
