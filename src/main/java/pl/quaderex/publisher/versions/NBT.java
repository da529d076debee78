package pl.quaderex.publisher.versions;

/** NBT: another publisher's build, with the plain configuration of AppVersion. */
public class NBT extends AppVersion {
}
