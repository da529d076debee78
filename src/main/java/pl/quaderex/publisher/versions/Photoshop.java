package pl.quaderex.publisher.versions;

/** Photoshop: another publisher's build, with the plain configuration of AppVersion. */
public class Photoshop extends AppVersion {
}
