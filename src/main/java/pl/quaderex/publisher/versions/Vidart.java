package pl.quaderex.publisher.versions;

/** Vidart: another publisher's build, with the plain configuration of AppVersion. */
public class Vidart extends AppVersion {
}
