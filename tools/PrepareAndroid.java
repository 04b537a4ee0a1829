// Build step run by pom.xml (exec-maven-plugin, generate-sources). There is no Android Gradle plugin here:
// this unpacks the AAR dependencies into target/classes, makes their resources readable by Debian's aapt v1,
// runs aapt to generate R.java and the resource apk, and writes Robolectric's test_config.properties.
// Arguments: <file listing the AAR paths> <android-all jar> <project base dir>
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs in a single pass. main fills services while it merges jars, and the merged service files
 * are written only after every AAR has been read.
 */
public class PrepareAndroid {
    /**
     * The framework resource apk at a fixed system path. It is passed to aapt with -I and dumped
     * to learn which android resource names it already holds.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target, classes;
    /**
     * Keyed by the service file's entry path. Each value collects that file's text from every jar,
     * and the TreeMap writes the files in sorted order.
     */
    static final Map<String, ByteArrayOutputStream> services = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[2]).toAbsolutePath();
        target = base.resolve("target");
        classes = target.resolve("classes");
        Files.createDirectories(classes);
        // An empty list means no AARs, so aapt then compiles only the app's own resources.
        String aarList = Files.readString(Paths.get(args[0])).trim();
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (String aar : aarList.isEmpty() ? new String[0] : aarList.split(File.pathSeparator)) {
            // The file name without ".aar" names the unpack directory and is the suffix given to
            // its Kotlin module files.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(Paths.get(aar), dir);
            mergeJar(dir.resolve("classes.jar"), name);
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    // Jars under libs get the AAR name plus the jar's file name, so their module
                    // files stay apart from those of classes.jar.
                    for (Path lib : libs.collect(Collectors.toList())) mergeJar(lib, name + "-" + lib.getFileName());
                }
            // Takes the first package attribute in the manifest. Each library package is listed
            // once for --extra-packages, so aapt also writes an R class in that package.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (pkg.find() && !packages.contains(pkg.group(1))) packages.add(pkg.group(1));
            // AARs without a res directory add no -S argument.
            if (Files.isDirectory(dir.resolve("res"))) {
                Path res = target.resolve("aar-res").resolve(name);
                fixResources(dir.resolve("res"), res);
                resDirs.add(res.toString());
            }
        }
        for (Map.Entry<String, ByteArrayOutputStream> e : services.entrySet()) {
            Path out = classes.resolve(e.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, e.getValue().toByteArray());
        }
        Path extra = buildFrameworkExtra(Paths.get(args[1]));
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m with -J writes R.java and -F writes the resource apk. The app's res comes first among
        // the -S directories, so the library directories after it act as overlays.
        // --auto-add-overlay lets those overlays add resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-I", extra.toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.apk").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        run(cmd);
        // Robolectric reads com/android/tools/test_config.properties from the classpath, so it is
        // written under test-classes.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                + "android_custom_package=com.obveren.attendance.self\n");
    }

    /**
     * Merges stderr into stdout and reads all of it before waitFor, so a full pipe cannot stall
     * the process. A nonzero exit throws with the command line and its output.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped, and each file's parent directories are created as
                // needed. REPLACE_EXISTING lets a rerun overwrite earlier output.
                if (e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // Copies a jar's classes into target/classes; Kotlin module files get unique names and service files are joined.
    static void mergeJar(Path jar, String name) throws IOException {
        // An AAR without classes.jar is simply skipped.
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String entry = e.getName();
                // Manifest and signature files are dropped. Otherwise, with REPLACE_EXISTING, the
                // last jar's copy would overwrite the others.
                if (e.isDirectory() || entry.equals("META-INF/MANIFEST.MF") || entry.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                if (entry.startsWith("META-INF/services/")) {
                    // Appends the file's text plus a newline. Two jars each listing one provider
                    // under the same service name give one file of two lines.
                    services.computeIfAbsent(entry, k -> new ByteArrayOutputStream()).write((new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                // For example, META-INF/foo.kotlin_module from AAR "core-1.0" becomes
                // META-INF/foo-core-1.0.kotlin_module, so same-named modules from different jars
                // all survive.
                if (entry.endsWith(".kotlin_module")) entry = entry.replace(".kotlin_module", "-" + name + ".kotlin_module");
                Path out = classes.resolve(entry);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // Rewrites the AAPT2-only syntax of a library's resources into the forms aapt v1 reads.
    static void fixResources(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // Macros are gathered from every XML file first, so a reference resolves even when its
        // macro is defined in another file.
        Map<String, String> macros = new HashMap<>();
        // DOTALL lets a macro body span lines, and the lazy match stops at the first closing tag.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Path f : files)
            if (f.toString().endsWith(".xml")) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        for (Path f : files) {
            Path out = to.resolve(from.relativize(f).toString());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
            // Macro definitions are removed from the output. Only their uses are replaced.
            String text = macro.matcher(Files.readString(f)).replaceAll("");
            // Up to five rounds, because a macro body can itself refer to a macro. Names with no
            // definition are put back unchanged.
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                text = sb.toString();
            }
            // Matches values, values-v21 and any other folder whose name starts with "values".
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Bare id tags become item tags, and format is dropped from android: attrs in
                // either attribute order. A percentage dimen becomes a fraction item: <dimen
                // name="x">50%</dimen> turns into <item type="dimen" format="fraction"
                // name="x">50%</item>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // In layouts and other non-values XML, each quoted "@id/" reference becomes
                // "@+id/", so aapt creates the id when no file defines it.
                text = text.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(out, text);
        }
    }

    // A resource package named "android" holding the public framework resources of android-all (the runtime)
    // that the API 29 framework-res.apk lacks, each under its real id.
    static Path buildFrameworkExtra(Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        Process dump = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Records each framework resource as type/name. Dots become underscores to match the R
        // field names, so style Theme.Foo is stored as style/Theme_Foo.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+):").matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) known.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
        dump.waitFor();
        // One placeholder definition per resource type. Only the names and ids matter, so the
        // values are fixed zeros, black or empty.
        Map<String, String> define = Map.of("attr", "<attr name=\"%s\"/>", "id", "<item type=\"id\" name=\"%s\"/>",
                "style", "<style name=\"%s\"/>", "dimen", "<dimen name=\"%s\">0dp</dimen>", "color", "<color name=\"%s\">#000000</color>",
                "string", "<string name=\"%s\"></string>", "integer", "<integer name=\"%s\">0</integer>",
                "bool", "<bool name=\"%s\">false</bool>", "drawable", "<drawable name=\"%s\">#000000</drawable>");
        StringBuilder values = new StringBuilder("<resources>\n"), publics = new StringBuilder("<resources>\n");
        // The null parent makes android.R come from the android-all jar rather than from anything
        // on this tool's own classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : define.keySet()) {
                for (Field field : loader.loadClass("android.R$" + type).getFields()) {
                    // R fields are static, so getInt takes null.
                    int id = field.getInt(null);
                    // Skips names the framework apk already has, and ids whose bits 16 to 23 equal
                    // 0xb7. For example, 0x01b70000 >> 16 & 0xff gives 0xb7.
                    if (known.contains(type + "/" + field.getName()) || ((id >> 16) & 0xff) == 0xb7) continue;
                    // Style fields use underscores where the resource name has dots, so
                    // Theme_Material is written as Theme.Material.
                    String name = type.equals("style") ? field.getName().replace('_', '.') : field.getName();
                    values.append(String.format(define.get(type), name)).append('\n');
                    // public.xml pins each name to its id in android-all, printed as eight hex
                    // digits such as 0x01010000.
                    publics.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                }
            }
        }
        Path dir = target.resolve("android-extra");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/public.xml"), publics.append("</resources>\n"));
        // The package is named "android", so these resources resolve as android: references.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = target.resolve("android-extra.apk");
        // -x asks aapt for extending, non-application resource ids, as the framework package uses.
        // These match the ids pinned in public.xml.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }
}
