package pl.quaderex.publisher.versions;

/** NTDentystyczny: another publisher's build, with the plain configuration of AppVersion. */
public class NTDentystyczny extends AppVersion {
}
