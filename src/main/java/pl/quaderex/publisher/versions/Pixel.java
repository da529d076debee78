package pl.quaderex.publisher.versions;

/** Pixel: another publisher's build, with the plain configuration of AppVersion. */
public class Pixel extends AppVersion {
}
