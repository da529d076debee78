package pl.quaderex.publisher.versions;

/** Smartbiznes: another publisher's build, with the plain configuration of AppVersion. */
public class Smartbiznes extends AppVersion {
}
