package pl.quaderex.publisher.versions;

/** Daltech: another publisher's build, with the plain configuration of AppVersion. */
public class Daltech extends AppVersion {
}
