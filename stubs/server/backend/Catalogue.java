/*
 * Stand-in: the data of the content back end's replacement (BackendServer), read from the
 * tab-separated file catalogue.txt beside this class.
 */
package stubs.server.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, genres, channels, titles with their assets, live entries, FAQ entries and the start
 * action's customdata.
 */
final class Catalogue {

    static final class User {
        String userName, password, userId, firstName, lastName, birthday, postalCode, email, accountType;
        boolean verified;
        String cableAccount, wirelessAccount;
    }

    static final class Channel {
        String id, name, smallImageUrl, brandImageUrl;
    }

    static final class Title {
        String id, kind, name, genreId, channelId, description;
        boolean featured;
        final List<Asset> assets = new ArrayList<>();
    }

    static final class Asset {
        String soaId, type, name, description;
        /** Optional: the air date and running time (H:mm:ss) as shown, the rating, season and episode. */
        String aired = "", runningTime = "", rating = "", season = "", episode = "";
        Title title;
    }

    static final class Live {
        String soaId, name, ownPath, parentPath, channelId;
    }

    static final class Faq {
        String index, question, answer;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> genres = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Title> titles = new LinkedHashMap<>();
    final Map<String, Asset> assets = new LinkedHashMap<>();
    final List<Live> live = new ArrayList<>();
    final List<Faq> faq = new ArrayList<>();
    final Map<String, String> customData = new LinkedHashMap<>();

    static Catalogue read(final InputStream in) throws IOException {
        final Catalogue c = new Catalogue();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] f = line.split("\t");
            switch (f[0]) {
                case "user": {
                    final User u = new User();
                    u.userName = f[1];
                    u.password = f[2];
                    u.userId = f[3];
                    u.firstName = f[4];
                    u.lastName = f[5];
                    u.birthday = f[6];
                    u.postalCode = f[7];
                    u.email = f[8];
                    u.accountType = f[9];
                    u.verified = "yes".equals(f[10]);
                    u.cableAccount = dash(f[11]);
                    u.wirelessAccount = dash(f[12]);
                    c.users.put(u.userName, u);
                    break;
                }
                case "genre":
                    c.genres.put(f[1], f[2]);
                    break;
                case "channel": {
                    final Channel ch = new Channel();
                    ch.id = f[1];
                    ch.name = f[2];
                    ch.smallImageUrl = f[3];
                    ch.brandImageUrl = f[4];
                    c.channels.put(ch.id, ch);
                    break;
                }
                case "title": {
                    final Title t = new Title();
                    t.id = f[1];
                    t.kind = f[2];
                    t.name = f[3];
                    t.genreId = f[4];
                    t.channelId = f[5];
                    t.featured = "yes".equals(f[6]);
                    t.description = f[7];
                    c.titles.put(t.id, t);
                    break;
                }
                case "asset": {
                    final Asset a = new Asset();
                    a.soaId = f[1];
                    a.title = c.titles.get(f[2]);
                    a.type = f[3];
                    a.name = f[4];
                    a.description = f[5];
                    if (f.length > 10) {
                        a.aired = dash(f[6]);
                        a.runningTime = dash(f[7]);
                        a.rating = dash(f[8]);
                        a.season = dash(f[9]);
                        a.episode = dash(f[10]);
                    }
                    a.title.assets.add(a);
                    c.assets.put(a.soaId, a);
                    break;
                }
                case "live": {
                    final Live l = new Live();
                    l.soaId = f[1];
                    l.name = f[2];
                    l.ownPath = dash(f[3]);
                    l.parentPath = dash(f[4]);
                    l.channelId = f[5];
                    c.live.add(l);
                    break;
                }
                case "faq": {
                    final Faq q = new Faq();
                    q.index = f[1];
                    q.question = f[2];
                    q.answer = f[3];
                    c.faq.add(q);
                    break;
                }
                case "customdata":
                    c.customData.put(f[1], f[2]);
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
        return c;
    }

    /** "-" stands for an empty field. */
    private static String dash(final String field) {
        return "-".equals(field) ? "" : field;
    }
}
