package pl.quaderex.publisher.versions;

/** DigitalPhotographer: another publisher's build, with the plain configuration of AppVersion. */
public class DigitalPhotographer extends AppVersion {
}
