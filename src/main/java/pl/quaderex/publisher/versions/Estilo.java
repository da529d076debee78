package pl.quaderex.publisher.versions;

/** Estilo: another publisher's build, with the plain configuration of AppVersion. */
public class Estilo extends AppVersion {
}
