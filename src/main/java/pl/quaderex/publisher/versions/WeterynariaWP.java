package pl.quaderex.publisher.versions;

/** WeterynariaWP: another publisher's build, with the plain configuration of AppVersion. */
public class WeterynariaWP extends AppVersion {
}
