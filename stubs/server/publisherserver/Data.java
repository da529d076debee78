/*
 * Part of the publisher's server stand-in: the model of its data file (data.json), read with gson.
 * Items and categories are kept as the JSON objects the app reads (LibraryItem, Category), with the
 * server's own fields beside them.
 */
package publisherserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Data {

    public List<User> users = new ArrayList<>();
    public List<Company> companies = new ArrayList<>();
    public List<Subscription> subscriptions = new ArrayList<>();
    public List<JsonObject> items = new ArrayList<>();
    public List<JsonObject> categories = new ArrayList<>();
    public List<Rental> rentals = new ArrayList<>();

    /** An account; a guest account has no last login. */
    public static class User {
        public int id;
        public String name;
        public String password;
        public boolean guest;
        /** How many devices may be logged in at once; 0 for no limit. */
        public int max_devices;
        public int max_click_count;
        public String last_login;
        /** Ids of the companies the account may read for. */
        public List<Integer> companies = new ArrayList<>();
        /** Devices logged in now. */
        public transient Set<String> devices = new HashSet<>();
    }

    public static class Company {
        public int id;
        public String name;
        public String company_name;
    }

    /** An account's subscription with one company, sent as UserAbonament. */
    public static class Subscription {
        public int id;
        public int user_id;
        public int company_id;
        public String abonament_type;
        public int count;
        public int shelf_count;
        public int days_left;
        public boolean enabled = true;
        public boolean can_give_back = true;
    }

    /** An item an account has rented while reading for a company: its shelf. Times in seconds. */
    public static class Rental {
        public int user_id;
        public int company_id;
        public int item_id;
        public long rented_till;
        public long readed_time;
    }

    public User user(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    public Company company(int id) {
        for (Company company : companies) {
            if (company.id == id) {
                return company;
            }
        }
        return null;
    }
}
