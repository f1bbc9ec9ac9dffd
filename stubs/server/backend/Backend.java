// Stand-in replacement of the app's backend for runs and tests here (the real server cannot be had).
// One JDK HTTP server on 127.0.0.1 answering the paths the app calls under /Mobile/ and
// /mobile/ (form-encoded POST or GET in, JSON out); every reply is computed from the store (Store.java),
// seeded from stubs/seed.json, and from what earlier calls changed. Not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static backend.Store.d;
import static backend.Store.n;
import static backend.Store.num;
import static backend.Store.s;
import static backend.Store.same;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] COMPETITION_DATES = {"inscription_date", "start_date", "end_date", "results_date"};

    private final Store db;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    /** One call: the path parameters after the path name, and the form parameters (body and query). */
    record Req(List<String> args, Map<String, String> form) {
        String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        String p(String name) {
            return form.getOrDefault(name, "");
        }
    }

    // ---------------------------------------------------------------- public API

    /** Binds 127.0.0.1:port (0 = any free port), seeds the store from the data file, starts serving. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(Store.load(seedFile()), port);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live rows of a table of the store (tests may read and change them). */
    public List<Map<String, Object>> rows(String table) {
        synchronized (db) {
            return db.t(table);
        }
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
    }

    /** -Dbackend.seed=path, else stubs/seed.json under the working directory. */
    static Path seedFile() throws IOException {
        String p = System.getProperty("backend.seed");
        Path f = p != null ? Paths.get(p) : Paths.get("stubs", "seed.json");
        if (!Files.isRegularFile(f))
            throw new IOException("backend seed not found: " + f.toAbsolutePath() + " (set -Dbackend.seed=<file>)");
        return f;
    }

    private Backend(Store db, int port) throws IOException {
        this.db = db;
        prepareSeed();
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Dates given as day offsets become yyyy-MM-dd; marks left out of the seed are computed from the answers. */
    private void prepareSeed() {
        for (Map<String, Object> c : db.t("competitions"))
            for (String k : COMPETITION_DATES) c.put(k, day(c.get(k)).toString());
        for (Map<String, Object> t : db.t("usertests"))
            t.putIfAbsent("note", mark(db.where("questions", "lesson_id", t.get("lesson_id")), t.get("answers")));
        for (Map<String, Object> e : db.t("userexamains")) {
            e.putIfAbsent("note", mark(db.where("questions", "matiere_id", e.get("matiere_id")), e.get("answers")));
            e.putIfAbsent("notefinal", finalMark(db.get("usermatieres", e.get("usermatiere_id")), d(e.get("note"))));
        }
        for (Map<String, Object> r : db.t("competitionresults")) {
            Map<String, Object> c = db.get("competitions", r.get("competition_id"));
            r.putIfAbsent("note", mark(db.where("questions", "matiere_id", c == null ? "" : c.get("matiere_id")), r.get("answers")));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.split("/");
            int i = 0;
            while (i < seg.length && !seg[i].equalsIgnoreCase("mobile")) i++;
            String name = i + 1 < seg.length ? seg[i + 1].toLowerCase() : "";
            List<String> args = new ArrayList<>();
            for (int k = i + 2; k < seg.length; k++) args.add(decode(seg[k]));
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);

            Function<Req, Object> route = routes.get(name);
            int status = 200;
            String reply;
            if (route == null) {
                status = 404;
                reply = GSON.toJson(map("success", 0, "message", "unknown path: " + path));
            } else {
                try {
                    synchronized (db) {   // one call at a time; the reply is written out before the next one
                        reply = GSON.toJson(route.apply(new Req(args, form)));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    reply = GSON.toJson(map("success", 0, "message", String.valueOf(e)));
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String v) {
        return URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    private void on(String name, Function<Req, Object> handler) {
        routes.put(name.toLowerCase(), handler);
    }

    // ---------------------------------------------------------------- paths

    private void routes() {
        // ---- levels and subjects
        on("levels", r -> data(db.t("levels"), l -> map("levels", pick(l, "id", "name"))));
        on("listMatieres", r -> data(db.t("matieres"), m -> map("matieres", pick(m, "id", "name"))));
        on("mousanid", r -> data(db.t("mousanid"), m -> map("matieres", pick(m, "id", "name", "auteur", "pdf"))));
        on("matiereLevel", r -> {
            String uid = r.p("user_id");
            Map<String, Object> act = active(uid);
            return map("current", act != null, "data", each(db.where("matieres", "level_id", r.p("level_id")), m -> {
                List<Map<String, Object>> exams = db.where("userexamains", "user_id", uid, "matiere_id", m.get("id"));
                return map("matieres", map("id", m.get("id"), "name", m.get("name"),
                        "research", !db.where("sujets", "matiere_id", m.get("id")).isEmpty(),
                        "haveexam", !exams.isEmpty(),
                        "haveonenotegreaterthanten", exams.stream().anyMatch(e -> d(e.get("note")) > 10),
                        "current", act != null && same(act.get("matiere_id"), m.get("id"))));
            }));
        });
        on("infomatiere", r -> {
            Map<String, Object> m = db.get("matieres", r.arg(0));
            if (m == null) return map("success", 2, "message", "هذه المادة غير موجودة");
            return map("success", 1,
                    "data", List.of(map("matieres", pick(m, "id", "name", "auteur", "charh", "auteurcharh", "charhsawti", "periode"))),
                    "nosuccessexam", !passed(r.arg(1), m.get("id")));
        });

        // ---- the student's current matn
        on("matiereInscrit", r -> {
            Map<String, Object> u = db.get("users", r.p("user_id")), m = db.get("matieres", r.p("matiere_id"));
            if (u == null || m == null) return map("success", 0, "message", "حاول مرةً أخرى");
            Map<String, Object> act = active(u.get("id"));
            if (act != null)
                return map("success", 2, "message", "أنت مسجل حاليا في " + s(act.get("matiere_name")) + "، أتمه قبل التسجيل في متن آخر");
            if (passed(u.get("id"), m.get("id")))
                return map("success", 3, "message", "لقد نجحت في هذا المتن من قبل");
            if (n(u.get("groupe_id")) != 0 || !db.where("groupeinscriptions", "user_id", u.get("id")).isEmpty())
                return map("success", 4, "message", "أنت في مجموعة أو طلبت الانضمام إليها، وأستاذها هو الذي يحدد متونك");
            enrol(u.get("id"), m, 0);
            return map("success", 1, "message", "تم تسجيلك في " + s(m.get("name")));
        });
        on("matnUserget", r -> {
            Map<String, Object> um = current(r.arg(0));
            if (um == null)
                return map("success", 2, "message", "ليس لديك متن حالي",
                        "hasquerysended", !db.where("groupeinscriptions", "user_id", r.arg(0)).isEmpty());
            Map<String, Object> m = db.get("matieres", um.get("matiere_id"));
            return map("success", 1, "dataLecons", lessonRows(m.get("id"), l -> done(um, l)),
                    "matiere", pick(m, "id", "name", "charh", "auteur", "charhsawti", "periode"),
                    "usermatiereID", n(um.get("id")), "fait", examOf(um) != null ? 1 : 0);
        });
        on("deleteusermatiere", r -> {
            Map<String, Object> um = db.get("usermatieres", r.arg(0));
            boolean ok = um != null && n(um.get("current")) == 1 && examOf(um) == null
                    && db.where("usertests", "usermatiere_id", um.get("id")).isEmpty();
            if (ok) db.t("usermatieres").remove(um);
            return map("success", ok);
        });
        on("quiz", r -> data(db.where("questions", "lesson_id", r.arg(0)), Backend::questionRow));
        on("exam", r -> data(db.where("questions", "matiere_id", r.arg(0)), Backend::questionRow));
        on("savequiz", r -> {
            Map<String, Object> l = db.get("lessons", r.p("lesson_id"));
            List<Map<String, Object>> qs = db.where("questions", "lesson_id", r.p("lesson_id"));
            if (l == null || qs.isEmpty() || db.get("users", r.p("user_id")) == null)
                return map("success", 0, "message", "هذا الواجب غير موجود");
            Map<String, Object> um = current(r.p("user_id"));
            Object umId = um != null && same(um.get("matiere_id"), l.get("matiere_id")) ? um.get("id") : (Object) 0L;
            if (!db.where("usertests", "user_id", r.p("user_id"), "usermatiere_id", umId, "lesson_id", l.get("id")).isEmpty())
                return map("success", 0, "message", "لقد أنجزت هذا الواجب من قبل");
            Map<String, Object> answers = answers(r.p("answers"));
            long note = mark(qs, answers);
            db.insert("usertests", "user_id", n(r.p("user_id")), "usermatiere_id", umId, "lesson_id", l.get("id"),
                    "note", note, "answers", answers);
            return map("success", 1, "note", note);
        });
        on("saveexam", r -> {
            String uid = r.p("user_id");
            List<Map<String, Object>> qs = db.where("questions", "matiere_id", r.p("matiere_id"));
            if (qs.isEmpty() || db.get("users", uid) == null) return map("success", 0, "message", "هذا الإختبار غير موجود");
            Map<String, Object> answers = answers(r.p("answers"));
            long note = mark(qs, answers);
            if (r.p("who").equals("competition")) {
                Map<String, Object> c = competition();
                if (c == null || !same(c.get("matiere_id"), r.p("matiere_id")))
                    return map("success", 0, "message", "لا توجد مسابقة لهذه المادة");
                LocalDate today = LocalDate.now();
                if (db.first("subscriptions", "competition_id", c.get("id"), "user_id", uid) == null
                        || today.isBefore(day(c.get("start_date"))) || today.isAfter(day(c.get("end_date"))))
                    return map("success", 0, "message", "لا يمكنك إجراء إختبار المسابقة الآن");
                if (db.first("competitionresults", "competition_id", c.get("id"), "user_id", uid) != null)
                    return map("success", 0, "message", "لقد انجزت إختبار هذه المادة");
                db.insert("competitionresults", "competition_id", c.get("id"), "user_id", n(uid), "note", note, "answers", answers);
                return map("success", 1, "note", note);
            }
            Map<String, Object> um = current(uid);
            if (um == null || !same(um.get("matiere_id"), r.p("matiere_id")))
                return map("success", 0, "message", "هذه المادة ليست متنك الحالي");
            if (examOf(um) != null) return map("success", 0, "message", "لقد انجزت إختبار هذه المادة");
            if (lessonsOf(um.get("matiere_id")).stream().anyMatch(l -> !done(um, l)))
                return map("success", 0, "message", "لا يمكنك إنجاز الإختبار إلا إذا أنجزت كل الواجبات");
            db.insert("userexamains", "user_id", n(uid), "usermatiere_id", um.get("id"), "matiere_id", um.get("matiere_id"),
                    "note", note, "notefinal", finalMark(um, note), "answers", answers);
            return map("success", 1, "note", note);
        });
        on("testdetails", r -> {
            Map<String, Object> t = db.get("usertests", r.arg(0));
            if (t == null) return map("data", List.of());
            Map<?, ?> chosen = t.get("answers") instanceof Map ? (Map<?, ?>) t.get("answers") : Map.of();
            return data(db.where("questions", "lesson_id", t.get("lesson_id")), q -> map("id", q.get("id"),
                    "question", q.get("question"), "answer", n(q.get("answer")),
                    "user_answer", n(chosen.get(s(q.get("id")))), "options", q.get("options")));
        });

        // ---- research
        on("recherche", r -> {
            Map<String, Object> um = db.get("usermatieres", r.arg(0));
            if (um == null) return map("success", 1);
            Map<String, Object> rs = db.first("researchstudent", "usermatiere_id", um.get("id"));
            if (rs != null) {
                Map<String, Object> sujet = db.get("sujets", rs.get("sujet_id"));
                return map("success", 2, "id", rs.get("id"), "suget", sujet == null ? "" : sujet.get("suget"),
                        "recherche", s(rs.get("recherche")), "note", n(rs.get("note")));
            }
            return map("success", db.where("sujets", "matiere_id", um.get("matiere_id")).isEmpty() ? 1 : 0);
        });
        on("sujets", r -> data(db.where("sujets", "matiere_id", r.arg(0)), x -> pick(x, "id", "suget")));
        on("choosesujet", r -> {
            Map<String, Object> um = db.get("usermatieres", r.p("usermatiere_id")), sujet = db.get("sujets", r.p("sujet_id"));
            boolean ok = um != null && sujet != null && same(sujet.get("matiere_id"), um.get("matiere_id"))
                    && db.first("researchstudent", "usermatiere_id", um.get("id")) == null;
            if (ok) db.insert("researchstudent", "user_id", um.get("user_id"), "usermatiere_id", um.get("id"),
                    "sujet_id", sujet.get("id"), "recherche", "", "note", 0L);
            return map("success", ok);
        });
        on("updaterechercheandroid", r -> {
            Map<String, Object> rs = db.get("researchstudent", r.p("id"));
            if (rs == null || r.p("recherche").isBlank()) return map("success", 0);
            if (n(rs.get("note")) > 0) return map("success", 2);
            rs.put("recherche", r.p("recherche"));
            return map("success", 1);
        });

        // ---- messages, contact, question bank
        on("messageStudent", r -> {
            List<Map<String, Object>> l = db.where("messages", "user_id", r.p("id_user"));
            l.sort(Comparator.comparingLong((Map<String, Object> x) -> n(x.get("id"))).reversed());
            return data(l, x -> map("Messagestudent", map("id", x.get("id"), "vue", n(x.get("vue")),
                    "titlereponse", x.get("titlereponse"), "reponse", x.get("reponse"))));
        });
        on("changemessagestatus", r -> {
            Map<String, Object> x = db.get("messages", r.p("message_id"));
            if (x != null) x.put("vue", 1L);
            return map("success", x != null);
        });
        on("contactUSI", r -> contact(r, "school"));
        on("contactdirectorandroid", r -> contact(r, "director"));
        on("contactstudent", r -> {
            if (db.get("users", r.p("user_id")) == null || r.p("title").isBlank() || r.p("description").isBlank())
                return map("success", 0, "message", "رجاءا أدخل العنوان والنص");
            db.insert("messages", "user_id", n(r.p("user_id")), "from_id", n(r.p("admin_id")),
                    "titlereponse", r.p("title"), "reponse", r.p("description"), "vue", 0L);
            return map("success", 1);
        });
        on("bankquestions", r -> data(db.where("matieres", "id", r.arg(0)).isEmpty() ? List.of()
                        : db.where("bankquestions", "matiere_id", r.arg(0)).stream().filter(q -> !s(q.get("reponse")).isBlank()).toList(),
                q -> pick(q, "id", "title", "question", "reponse")));
        on("askquestion", r -> {
            String q = r.p("question").trim();
            if (q.isEmpty() || db.get("matieres", r.p("matiere_id")) == null) return map("success", 0, "message", "رجاءا أدخل السؤال");
            db.insert("bankquestions", "matiere_id", n(r.p("matiere_id")), "user_id", n(r.p("user_id")),
                    "title", q.length() > 40 ? q.substring(0, 40) + "…" : q, "question", q, "reponse", "");
            return map("success", 1);
        });

        // ---- account and groups
        on("login", r -> {
            Map<String, Object> u = db.t("users").stream()
                    .filter(x -> s(x.get("email")).equalsIgnoreCase(r.p("email").trim()) && s(x.get("password")).equals(r.p("password")))
                    .findFirst().orElse(null);
            if (u == null) return map("success", 0, "message", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
            return map("success", 1, "User", map("id", u.get("id"), "name", u.get("name"), "groupe_id", String.valueOf(n(u.get("groupe_id")))));
        });
        on("groups", r -> data(db.t("groupes"), g -> map("groupes", map("id", g.get("id"), "name", g.get("name"),
                "nbr", (long) db.where("users", "groupe_id", g.get("id")).size()))));
        on("detailgroup", r -> data(db.where("groupematieres", "groupe_id", r.arg(0)),
                gm -> map("Groupematiere", pick(gm, "id", "matiere_id", "namematiere", "etat", "started"))));
        on("inscritgroupss", r -> {
            Map<String, Object> g = db.get("groupes", r.arg(0)), u = db.get("users", r.arg(1));
            if (g == null || u == null) return map("success", "0");
            if (n(u.get("groupe_id")) != 0) return map("success", "3");
            if (active(u.get("id")) != null) return map("success", "2");
            if (!db.where("groupeinscriptions", "user_id", u.get("id")).isEmpty()) return map("success", "4");
            db.insert("groupeinscriptions", "groupe_id", g.get("id"), "user_id", u.get("id"), "created", LocalDate.now().toString());
            return map("success", "1", "groupe_id", s(g.get("id")));
        });
        on("acceptstudent", r -> {
            Map<String, Object> q = request(r);
            if (q == null) return map("success", false, "message", "هذا المطلب غير موجود");
            Map<String, Object> g = db.get("groupes", q.get("groupe_id")), u = db.get("users", q.get("user_id"));
            if (g == null || u == null) return map("success", false, "message", "هذا المطلب غير موجود");
            if (!r.p("admin_groupe_id").isEmpty() && !same(g.get("admin_id"), r.p("admin_groupe_id")))
                return map("success", false, "message", "لست أستاذ هذه المجموعة");
            u.put("groupe_id", g.get("id"));
            db.t("groupeinscriptions").removeAll(db.where("groupeinscriptions", "user_id", u.get("id")));
            for (Map<String, Object> gm : db.where("groupematieres", "groupe_id", g.get("id")))
                if (n(gm.get("started")) == 1 && !s(gm.get("etat")).equals("Finie") && active(u.get("id")) == null)
                    enrol(u.get("id"), db.get("matieres", gm.get("matiere_id")), gm.get("id"));
            return map("success", true, "message", "تم قبول الطالب " + s(u.get("name")) + " في المجموعة");
        });
        on("deletestudent", r -> {
            Map<String, Object> q = request(r);
            if (q == null) return map("success", false, "message", "هذا المطلب غير موجود");
            db.t("groupeinscriptions").remove(q);
            return map("success", true, "message", "تم حذف المطلب");
        });
        on("deletestudentfromgroup", r -> {
            Map<String, Object> u = db.get("users", r.p("user_id"));
            if (u == null || n(u.get("groupe_id")) == 0) return map("success", false, "message", "هذا الطالب ليس في مجموعة");
            u.put("groupe_id", 0L);
            return map("success", true, "message", "تم حذف الطالب من المجموعة");
        });
        on("getstudentgroupdata", r -> {
            Map<String, Object> u = db.get("users", r.p("user_id"));
            return map("user_data", map("User", pick(u == null ? Map.of() : u, "id", "name", "sexe", "paye", "datenaissance", "niveaux", "tel")),
                    "usermatiere", each(db.where("usermatieres", "user_id", r.p("user_id")),
                            um -> map("Usermatiere", pick(um, "id", "matiere_name", "recurrence"))));
        });
        on("examinPasserUser", r -> {
            // the enrolment decides whose marks these are (the app sends the session's user, i.e. the teacher)
            Map<String, Object> um = db.get("usermatieres", r.p("usermatiere_id"));
            Map<String, Object> u = um == null ? null : db.get("users", um.get("user_id"));
            List<Map<String, Object>> tests = um == null ? List.of() : db.where("usertests", "usermatiere_id", um.get("id"));
            return map("data", each(tests, t -> map("usertests", pick(t, "id", "note", "lesson_id"))),
                    "lessonNames", each(tests, t -> map("lessons", pick(orEmpty(db.get("lessons", t.get("lesson_id"))), "title"))),
                    "matiere", um == null ? "" : s(um.get("matiere_name")),
                    "datae", um == null ? List.of() : each(db.where("userexamains", "usermatiere_id", um.get("id")),
                            e -> map("userexamains", pick(e, "note", "notefinal"))),
                    "datar", um == null ? List.of() : each(db.where("researchstudent", "usermatiere_id", um.get("id")),
                            x -> map("researchstudent", map("note", n(x.get("note"))))),
                    "cheknameandemail", u != null && !s(u.get("name")).isBlank() && !s(u.get("email")).isBlank(),
                    "name", u == null ? "" : s(u.get("name")), "email", u == null ? "" : s(u.get("email")));
        });
        on("Resultat", r -> {
            Map<String, Object> gm = db.get("groupematieres", r.p("groupematiere_id"));
            if (gm == null) return List.of();
            return each(db.where("users", "groupe_id", gm.get("groupe_id")), u -> {
                List<Map<String, Object>> ex = db.where("userexamains", "user_id", u.get("id"), "matiere_id", gm.get("matiere_id"));
                Object moy = ex.isEmpty() ? "null" : num(ex.stream().mapToDouble(e -> d(e.get("notefinal"))).average().orElse(0));
                return map("User", map("id", u.get("id"), "name", u.get("name"), "moy", moy));
            });
        });
        on("getMattersnoteByUser", r -> each(db.where("userexamains", "user_id", r.arg(0)), e -> map("Userexamain",
                map("id", e.get("id"), "matiereName", s(orEmpty(db.get("matieres", e.get("matiere_id"))).get("name")),
                        "notefinal", e.get("notefinal")))));

        // ---- the teacher's group
        on("groupmatieres", r -> data(teacherGroup(r.arg(0), "groupematieres"),
                gm -> pick(gm, "id", "groupe_id", "matiere_id", "namematiere", "etat", "started")));
        on("groupinscriptions", r -> data(teacherGroup(r.arg(0), "groupeinscriptions"), q -> map("Groupeinscription",
                map("id", q.get("id"), "groupe_id", q.get("groupe_id"), "user_id", q.get("user_id"),
                        "name", s(orEmpty(db.get("users", q.get("user_id"))).get("name"))))));
        on("groupstudents", r -> data(teacherGroup(r.arg(0), "users"), u -> map("User", pick(u, "id", "name"))));
        on("setGroupCurrentMatter", r -> {
            Map<String, Object> gm = groupMatiere(r);
            if (gm == null) return map("success", false, "message", "هذه المادة غير موجودة في المجموعة");
            if (s(gm.get("etat")).equals("Finie")) return map("success", false, "message", "انتهت دراسة هذه المادة");
            gm.put("started", 1L);
            gm.put("etat", "جارية");
            Map<String, Object> m = db.get("matieres", gm.get("matiere_id"));
            for (Map<String, Object> u : db.where("users", "groupe_id", gm.get("groupe_id")))
                if (m != null && active(u.get("id")) == null) enrol(u.get("id"), m, gm.get("id"));
            return map("success", true, "message", "بدأت دراسة " + s(gm.get("namematiere")));
        });
        on("setEndGroupCurrentMatter", r -> {
            Map<String, Object> gm = groupMatiere(r);
            if (gm == null) return map("success", false, "message", "هذه المادة غير موجودة في المجموعة");
            gm.put("etat", "Finie");
            return map("success", true, "message", "انتهت دراسة " + s(gm.get("namematiere")));
        });
        on("discussions", r -> data(db.where("discussions", "groupematiere_id", r.p("groupematiere_id")),
                x -> pick(x, "id", "title")));
        on("adddiscussion", r -> {
            if (r.p("name").isBlank()) return map("success", false, "message", "رجاءا أدخل عنوان المناقشة");
            if (db.get("groupematieres", r.p("groupematiere_id")) == null) return map("success", false, "message", "هذه المادة غير موجودة");
            db.insert("discussions", "groupematiere_id", n(r.p("groupematiere_id")), "user_id", n(r.p("user_id")),
                    "title", r.p("name").trim(), "created", now());
            return map("success", true, "message", "تمت إضافة المناقشة");
        });
        on("edit_discussion", r -> {
            Map<String, Object> x = db.get("discussions", r.p("id"));
            if (r.p("name").isBlank()) return map("success", false, "message", "رجاءا أدخل عنوان المناقشة");
            if (x == null) return map("success", false, "message", "هذه المناقشة غير موجودة");
            x.put("title", r.p("name").trim());
            return map("success", true, "message", "تم تعديل المناقشة");
        });
        on("comments", r -> data(db.where("comments", "discussion_id", r.p("discussion_id")), c -> map(
                "Groupediscussion", pick(c, "id", "comment", "created"),
                "User", map("name", s(orEmpty(db.get("users", c.get("user_id"))).get("name"))))));
        on("addcomment", r -> {
            if (r.p("comment").isBlank()) return map("success", false, "message", "رجاءا أدخل التعليق");
            if (db.get("discussions", r.p("discussion_id")) == null) return map("success", false, "message", "هذه المناقشة غير موجودة");
            db.insert("comments", "discussion_id", n(r.p("discussion_id")), "user_id", n(r.p("user_id")),
                    "comment", r.p("comment").trim(), "created", now());
            return map("success", true, "message", "تمت إضافة التعليق");
        });

        // ---- competition
        on("competition", r -> {
            Map<String, Object> c = competition();
            if (c == null)
                return map("competition", map("Competition", map("id", 1L, "name", "", "inscription_flag", false,
                        "started_flag", false, "ended_flag", false, "results_flag", false), "Matiere", List.of()),
                        "subscribed", false, "winners", List.of());
            LocalDate today = LocalDate.now(), ins = day(c.get("inscription_date")), start = day(c.get("start_date")),
                    end = day(c.get("end_date")), res = day(c.get("results_date"));
            Map<String, Object> comp = pick(c, "id", "name");
            comp.put("duration", ChronoUnit.DAYS.between(start, end));
            comp.putAll(pick(c, "sponsor", "present", "gagnant_number"));
            for (String k : COMPETITION_DATES) comp.put(k, day(c.get(k)).toString());
            comp.put("inscription_flag", !today.isBefore(ins) && today.isBefore(start));
            comp.put("started_flag", !today.isBefore(start) && !today.isAfter(end));
            comp.put("ended_flag", today.isAfter(end) && today.isBefore(res));
            comp.put("results_flag", !today.isBefore(res));
            Map<String, Object> m = db.get("matieres", c.get("matiere_id"));
            List<Map<String, Object>> winners = new ArrayList<>();
            if (!today.isBefore(res)) {
                List<Map<String, Object>> results = db.where("competitionresults", "competition_id", c.get("id"));
                results.sort(Comparator.comparingDouble((Map<String, Object> x) -> -d(x.get("note"))).thenComparingLong(x -> n(x.get("id"))));
                for (Map<String, Object> x : results.subList(0, (int) Math.min(results.size(), Math.max(0, n(c.get("gagnant_number"))))))
                    winners.add(map("name", s(orEmpty(db.get("users", x.get("user_id"))).get("name")), "note", x.get("note")));
            }
            return map("competition", map("Competition", comp, "Matiere", m == null ? List.of() : List.of(pick(m, "id", "name", "auteur"))),
                    "subscribed", db.first("subscriptions", "competition_id", c.get("id"), "user_id", r.arg(0)) != null,
                    "winners", winners);
        });
        on("subscription", r -> {
            Map<String, Object> c = competition();
            LocalDate today = LocalDate.now();
            if (c == null || db.get("users", r.arg(0)) == null || today.isBefore(day(c.get("inscription_date")))
                    || !today.isBefore(day(c.get("start_date"))))
                return map("success", false);
            if (db.first("subscriptions", "competition_id", c.get("id"), "user_id", r.arg(0)) == null)
                db.insert("subscriptions", "competition_id", c.get("id"), "user_id", n(r.arg(0)));
            return map("success", true);
        });
        on("competitionLesson", r -> {
            Map<String, Object> c = competition();
            if (c == null) return map("success", 0, "message", "لا توجد مسابقة");
            if (db.first("subscriptions", "competition_id", c.get("id"), "user_id", r.arg(0)) == null)
                return map("success", 2, "message", "أنت غير مسجل في المسابقة");
            Map<String, Object> m = orEmpty(db.get("matieres", c.get("matiere_id")));
            return map("success", 1,
                    "dataLecons", lessonRows(m.get("id"), l -> db.first("usertests", "user_id", r.arg(0), "lesson_id", l.get("id")) != null),
                    "matiere", pick(m, "id", "name"),
                    "fait", db.first("competitionresults", "competition_id", c.get("id"), "user_id", r.arg(0)) != null ? 1 : 0);
        });
    }

    // ---------------------------------------------------------------- rules over the store

    /** The user's current enrolment (the latest with current=1), or null. */
    private Map<String, Object> current(Object uid) {
        List<Map<String, Object>> l = db.where("usermatieres", "user_id", uid, "current", 1);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The current enrolment while its exam is not yet taken (a matn still being studied), or null. */
    private Map<String, Object> active(Object uid) {
        Map<String, Object> um = current(uid);
        return um != null && examOf(um) == null ? um : null;
    }

    private Map<String, Object> examOf(Map<String, Object> um) {
        return db.first("userexamains", "usermatiere_id", um.get("id"));
    }

    /** Passed = an exam mark above 10 on that subject. */
    private boolean passed(Object uid, Object matiereId) {
        return db.where("userexamains", "user_id", uid, "matiere_id", matiereId).stream().anyMatch(e -> d(e.get("note")) > 10);
    }

    private boolean done(Map<String, Object> um, Map<String, Object> lesson) {
        return db.first("usertests", "usermatiere_id", um.get("id"), "lesson_id", lesson.get("id")) != null;
    }

    private List<Map<String, Object>> lessonsOf(Object matiereId) {
        List<Map<String, Object>> l = db.where("lessons", "matiere_id", matiereId);
        l.sort(Comparator.comparingLong(x -> n(x.get("ordre"))));
        return l;
    }

    private List<Object> lessonRows(Object matiereId, Function<Map<String, Object>, Boolean> fait) {
        return each(lessonsOf(matiereId), l -> map("lessons", map("id", l.get("id"), "ordre", l.get("ordre"),
                "linkvedio", l.get("linkvedio"), "title", l.get("title"), "fait", fait.apply(l) ? 1 : 0)));
    }

    /** A new current enrolment; an earlier current one (its exam taken) is closed; recurrence counts the takes. */
    private Map<String, Object> enrol(Object uid, Map<String, Object> m, Object groupematiereId) {
        Map<String, Object> old = current(uid);
        if (old != null) old.put("current", 0L);
        long takes = db.where("usermatieres", "user_id", uid, "matiere_id", m.get("id")).size();
        return db.insert("usermatieres", "user_id", n(uid), "matiere_id", m.get("id"), "matiere_name", m.get("name"),
                "recurrence", takes + 1, "current", 1L, "groupematiere_id", n(groupematiereId), "created", LocalDate.now().toString());
    }

    /** note = round(20 * right / count) over the given questions. */
    private static long mark(List<Map<String, Object>> questions, Object answers) {
        if (questions.isEmpty()) return 0;
        Map<?, ?> a = answers instanceof Map ? (Map<?, ?>) answers : Map.of();
        long right = questions.stream().filter(q -> same(a.get(s(q.get("id"))), q.get("answer"))).count();
        return Math.round(20.0 * right / questions.size());
    }

    /** Final mark of an enrolment: the mean of its homework mean, its exam mark and its research mark once marked. */
    private Object finalMark(Map<String, Object> um, double examNote) {
        List<Double> parts = new ArrayList<>(List.of(examNote));
        if (um != null) {
            db.where("usertests", "usermatiere_id", um.get("id")).stream().mapToDouble(t -> d(t.get("note"))).average()
                    .ifPresent(parts::add);
            Map<String, Object> rs = db.first("researchstudent", "usermatiere_id", um.get("id"));
            if (rs != null && d(rs.get("note")) > 0) parts.add(d(rs.get("note")));
        }
        return num(parts.stream().mapToDouble(x -> x).average().orElse(0));
    }

    /** The competition shown: the latest one (highest id); null when there is none. */
    private Map<String, Object> competition() {
        return db.t("competitions").stream().max(Comparator.comparingLong(c -> n(c.get("id")))).orElse(null);
    }

    /** Rows of a table for the group whose admin is this teacher (users: its members). */
    private List<Map<String, Object>> teacherGroup(String teacher, String table) {
        Map<String, Object> g = db.first("groupes", "admin_id", teacher);
        if (g == null || teacher.isEmpty()) return List.of();
        return db.where(table, "groupe_id", g.get("id"));
    }

    private Map<String, Object> groupMatiere(Req r) {
        Map<String, Object> gm = db.get("groupematieres", r.p("gmID"));
        return gm != null ? gm : db.first("groupematieres", "groupe_id", r.p("groupeID"), "matiere_id", r.p("MatiereID"));
    }

    private Map<String, Object> request(Req r) {
        Map<String, Object> q = db.get("groupeinscriptions", r.p("demande_id"));
        return q != null ? q : db.first("groupeinscriptions", "groupe_id", r.p("groupe_id"), "user_id", r.p("user_id"));
    }

    private Map<String, Object> contact(Req r, String to) {
        if (r.p("title").isBlank() || r.p("description").isBlank()) return map("success", 0, "message", "رجاءا أدخل العنوان والنص");
        db.insert("contacts", "user_id", n(r.p("user_id")), "to", to, "title", r.p("title"), "description", r.p("description"),
                "created", now());
        return map("success", 1);
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> questionRow(Map<String, Object> q) {
        return map("id", q.get("id"), "question", q.get("question"), "options", q.get("options"));
    }

    /** The answers parameter: a JSON object, question id to option id; anything else counts as no answers. */
    private static Map<String, Object> answers(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? Store.asMap(e.getAsJsonObject()) : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** A date column: a day offset from today, or a text starting yyyy-MM-dd. */
    private static LocalDate day(Object v) {
        return v instanceof Number ? LocalDate.now().plusDays(n(v)) : LocalDate.parse(s(v).substring(0, 10));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static Map<String, Object> orEmpty(Map<String, Object> row) {
        return row == null ? Collections.emptyMap() : row;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Those columns of a row ("" for a missing one). */
    private static Map<String, Object> pick(Map<String, Object> row, String... cols) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : cols) m.put(c, row.get(c) == null ? "" : row.get(c));
        return m;
    }

    private static <T> List<Object> each(List<T> rows, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T row : rows) out.add(f.apply(row));
        return out;
    }

    private static <T> Map<String, Object> data(List<T> rows, Function<T, Object> f) {
        return map("data", each(rows, f));
    }
}
