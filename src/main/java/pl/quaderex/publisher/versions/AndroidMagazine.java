package pl.quaderex.publisher.versions;

/** AndroidMagazine: another publisher's build, with the plain configuration of AppVersion. */
public class AndroidMagazine extends AppVersion {
}
