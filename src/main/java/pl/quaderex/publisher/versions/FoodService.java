package pl.quaderex.publisher.versions;

/** FoodService: another publisher's build, with the plain configuration of AppVersion. */
public class FoodService extends AppVersion {
}
