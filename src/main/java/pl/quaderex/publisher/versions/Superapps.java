package pl.quaderex.publisher.versions;

/** Superapps: another publisher's build, with the plain configuration of AppVersion. */
public class Superapps extends AppVersion {
}
