package pl.quaderex.publisher.versions;

/** PrintPartner: another publisher's build, with the plain configuration of AppVersion. */
public class PrintPartner extends AppVersion {
}
