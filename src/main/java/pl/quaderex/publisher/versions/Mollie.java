package pl.quaderex.publisher.versions;

/** Mollie: another publisher's build, with the plain configuration of AppVersion. */
public class Mollie extends AppVersion {
}
