package pl.quaderex.publisher.versions;

/** MMP: another publisher's build, with the plain configuration of AppVersion. */
public class MMP extends AppVersion {
}
