package pl.quaderex.publisher.versions;

/** Saga: another publisher's build, with the plain configuration of AppVersion. */
public class Saga extends AppVersion {
}
