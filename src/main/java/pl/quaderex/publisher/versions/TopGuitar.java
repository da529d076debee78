package pl.quaderex.publisher.versions;

/** TopGuitar: another publisher's build, with the plain configuration of AppVersion. */
public class TopGuitar extends AppVersion {
}
