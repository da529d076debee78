package pl.quaderex.publisher.versions;

/** Bremer: another publisher's build, with the plain configuration of AppVersion. */
public class Bremer extends AppVersion {
}
