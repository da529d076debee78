package pl.quaderex.publisher.versions;

/** Malemen: another publisher's build, with the plain configuration of AppVersion. */
public class Malemen extends AppVersion {
}
