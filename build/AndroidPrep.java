/*
 * Runs once per build as a plain main. For each scope it walks the dependency archives in sorted
 * order, unpacks each into its own directory, and copies the .class entries of its jars into that
 * scope's class output. Main-scope archives also give their res directories and manifest package
 * names, which feed one aapt call that generates the R sources and the resource package. The
 * config file is written last and points at the manifest and that package, so it is written only
 * after aapt has succeeded, which the thrown exception enforces.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
 * target/aar/{main,test}, copies their classes onto the class paths, compiles the app's and the
 * AARs' resources with Debian's aapt (R classes and target/resources.ap_), and writes the
 * test_config.properties that Robolectric reads.
 * Usage: java build/AndroidPrep.java PROJECT_DIR
 */
public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Main runs before test, so the resource and package lists gather only main-scope
        // archives; test archives only give classes.
        for (String scope : new String[]{"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            File[] aars = target.resolve("aar").resolve(scope).toFile().listFiles();
            // listFiles returns null when the directory is missing, as when a scope has no
            // archives, and that scope is then skipped.
            if (aars == null) continue;
            // Sorting fixes the order of the -S overlays and of the extra packages, so repeated
            // builds pass aapt the same arguments. It also fixes which class wins when two jars
            // hold the same entry, since later copies replace earlier ones.
            Arrays.sort(aars);
            for (File aar : aars) {
                Path dir = target.resolve("aar/unpacked").resolve(aar.getName());
                // A null suffix keeps every entry, so the whole archive, with its manifest, res
                // and jars, lands in a directory named after the archive file.
                unzip(aar.toPath(), dir, null);
                for (File jar : jars(dir)) unzip(jar.toPath(), classes, ".class");
                if (!scope.equals("main")) continue;
                Path res = dir.resolve("res");
                // An empty res directory is left out rather than passed to aapt as a resource
                // source.
                if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                    fixIds(res);
                    resDirs.add(res.toString());
                }
                // Takes the first package attribute in the archive's manifest, and an archive
                // whose manifest has none adds no package. The manifest must exist, or readString
                // throws and the build stops.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -m makes aapt write R classes under -J, and -F writes the packaged resources.
        // --auto-add-overlay lets the library -S directories add resources the app does not
        // declare. The app's res is listed first, so it takes precedence over library resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        cmd.add("--extra-packages");
        // The packages are joined with colons, so aapt writes an R class for each one. With no
        // main archives this is an empty string.
        cmd.add(String.join(":", packages));
        // inheritIO shows aapt's output in the build log. A non-zero exit stops the build before
        // the config is written.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);

        // Robolectric looks up this file on the test class path under the com/android/tools
        // package path, so it must sit in test-classes.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.seldevan.scancard\n");
    }

    /**
     * Returns classes.jar first when present, then any jars in libs. Either may be absent, which
     * gives an empty list for an archive without code.
     */
    static List<File> jars(Path dir) {
        List<File> jars = new ArrayList<>();
        File classesJar = dir.resolve("classes.jar").toFile();
        if (classesJar.exists()) jars.add(classesJar);
        File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) jars.addAll(Arrays.asList(libs));
        return jars;
    }

    /**
     * Copies the matching file entries under the target directory and replaces files already
     * there; a null suffix copies all files.
     */
    static void unzip(Path zip, Path to, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path would fall outside the target directory, such as
                // names with ../, are skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 does not know the short form {@code <id name="x"/>}. */
    static void fixIds(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(p);
                // Rewrites every short-form id tag in the library XML files in place. Files with
                // no match are not rewritten, so their timestamps stay the same.
                String fixed = xml.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(xml)) Files.writeString(p, fixed);
            }
        }
    }
}
