package pl.quaderex.publisher.versions;

/** DGP: another publisher's build, with the plain configuration of AppVersion. */
public class DGP extends AppVersion {
}
