// Runs inside Maven (gmavenplus-plugin, phase initialize, after test-scope dependency resolution).
// 1. Unpacks every AAR dependency under target/aar/ and puts its classes.jar (merged with libs/*.jar)
//    on the compile/test class path by pointing the resolved artifact at that jar and marking its
//    type handler "added to class path" (Maven itself never puts an .aar on a class path).
// 2. Runs Debian's aapt (v1) over app res + every AAR's res (API>29 framework references filtered out),
//    producing target/android/resources.ap_ and R.java for every library package (--extra-packages);
//    the app package's own generated R.java is dropped when the app commits one.
// 3. Writes com/android/tools/test_config.properties (Robolectric binary resources) as a test resource.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def p = project
def prop = { String k -> session.userProperties.getProperty(k) ?: p.properties.getProperty(k) }   // -Dk=v wins
File target = new File(p.build.directory)
File aarRoot = new File(target, 'aar')
def appPackageDir = { prop('android.package').replace('.', '/') }

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
        }
    }
}

// ---------- 0. sources: the pom's ONE exclusion list (android.exclude), less -Dandroid.include ----------
// Every compile source root is mirrored under target/src-main as symbolic links, leaving out the excluded
// files; the stubs/ folder (the app server's replacement) joins the test sources.
def globs = { String k -> (prop(k) ?: '').split(/[\s,]+/).findAll { it }.collect {
    java.nio.file.FileSystems.default.getPathMatcher("glob:${it}") } }
def excluded = globs('android.exclude') + globs('android.skip'), included = globs('android.include')
File srcMirror = new File(target, 'src-main')
srcMirror.deleteDir()
def roots = p.compileSourceRoots.collect { new File(it) }.findAll { it.isDirectory() }
int skipped = 0
roots.each { File root ->
    File appDir = new File(root, appPackageDir())
    root.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        def rel = appDir.toPath().relativize(f.toPath())
        boolean inApp = f.toPath().startsWith(appDir.toPath())
        if (inApp && excluded.any { it.matches(rel) } && !included.any { it.matches(rel) }) { skipped++; return }
        File link = new File(srcMirror, root.toPath().relativize(f.toPath()).toString())
        link.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
    }
}
p.compileSourceRoots.clear()
p.addCompileSourceRoot(srcMirror.path)
File stubs = new File(p.basedir, 'stubs')
if (stubs.isDirectory()) p.addTestCompileSourceRoot(stubs.path)
log.info("android.groovy: ${skipped} source files left out by android.exclude")

// ---------- 1. AAR classes on the class path ----------
def classpathHandler = new DefaultArtifactHandler('aar')
classpathHandler.extension = 'jar'
classpathHandler.language = 'java'
classpathHandler.addedToClasspath = true

def libs = []   // [artifact, dir]
p.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        stamp.text = a.file.path
    }
    File classes = new File(dir, 'classes.jar')
    def extra = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }.sort()
    if (extra) {   // merge libs/*.jar into one jar so the artifact set (and Maven's resolution cache) stays unchanged
        File merged = new File(dir, 'classes-with-libs.jar')
        if (!merged.exists()) {
            def seen = [] as Set
            new ZipOutputStream(new FileOutputStream(merged)).withCloseable { out ->
                ([classes] + extra).each { jar ->
                    new ZipFile(jar).withCloseable { z ->
                        z.entries().each { ZipEntry e ->
                            if (e.directory || !seen.add(e.name)) return
                            out.putNextEntry(new ZipEntry(e.name))
                            z.getInputStream(e).withCloseable { out << it }
                            out.closeEntry()
                        }
                    }
                }
            }
        }
        classes = merged
    }
    if (!classes.exists()) throw new IllegalStateException("no classes.jar in ${a}")
    a.file = classes
    a.artifactHandler = classpathHandler
    libs << [a, dir]
}
log.info("android.groovy: ${libs.size()} AARs put on the class path")

// ---------- 2. resources ----------
File outDir = new File(target, 'android')
File genR = new File(target, 'generated-sources/r')
File testRes = new File(target, 'generated-test-resources/android')
if (prop('android.aapt.skip') == 'true') { log.info('android.groovy: aapt skipped'); return }

String aapt = prop('android.aapt') ?: 'aapt'
File frameworkRes = new File(prop('android.framework.res'))
File manifest = new File(prop('android.manifest'))
File appRes = new File(prop('android.res'))
File assets = new File(prop('android.assets'))
String appPackage = prop('android.package')
if (!frameworkRes.exists()) throw new IllegalStateException("${frameworkRes} missing: apt-get install android-framework-res aapt")

def run = { List<String> cmd ->
    def pr = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = pr.inputStream.text
    int rc = pr.waitFor()
    [rc, out]
}

// framework resources known to the API-29 framework-res.apk ("attr/lStar" style keys)
def fw = [] as Set
def (fwRc, fwDump) = run([aapt, 'dump', 'resources', frameworkRes.path])
fwDump.eachLine { l ->
    def m = l =~ /spec resource 0x01[0-9a-f]{6} android:([a-z-]+)\/([A-Za-z0-9_.]+):/
    if (m.find()) fw << "${m.group(1)}/${m.group(2)}".toString()
}
if (fw.size() < 1000) throw new IllegalStateException("could not read ${frameworkRes}: ${fwDump.take(500)}")
int fwApi = 29
def knownFw = { String type, String name -> fw.contains("${type}/${name}".toString()) }
def filtered = [] as Set   // what we had to drop, reported at the end
def droppedStyleable = [] as Set   // [styleable, androidAttr] removed from declare-styleables

// copy of each library res dir with API>29 qualifier dirs removed and unknown framework refs stripped
def filterRes = { File src, File dst, String label ->
    dst.deleteDir(); dst.mkdirs()
    src.eachDir { d ->
        def v = d.name =~ /-v(\d+)(?:-|$)/
        if (v.find() && (v.group(1) as int) > fwApi) { filtered << "dir ${d.name} (${label})".toString(); return }
        File od = new File(dst, d.name); od.mkdirs()
        d.eachFile { f ->
            File of = new File(od, f.name)
            if (!f.name.endsWith('.xml')) { of.bytes = f.bytes; return }
            String s = f.getText('UTF-8')
            String orig = s
            // aapt2-only shorthand that aapt v1 rejects: <id name="x"/>
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/) { all, n -> filtered << 'rewrote <id name=".."/> to <item type="id">'; "<item name=\"${n}\" type=\"id\"/>" }
            // values: <item name="android:X">..</item>, <attr name="android:X"/> (declare-styleable)
            s = s.replaceAll(/(?s)<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(?:\/>|>.*?<\/item>)/) { all, n ->
                if (knownFw('attr', n)) return all; filtered << "attr android:${n} (${label})".toString(); '' }
            // declare-styleable entries: remember them, the library's compiled code still reads R.styleable.Foo_android_X
            s = s.replaceAll(/(?s)<declare-styleable\s+name="([^"]+)"\s*>(.*?)<\/declare-styleable>/) { all, sname, body ->
                String nb = body.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { a2, n ->
                    if (knownFw('attr', n)) return a2
                    filtered << "attr android:${n} (${label})".toString(); droppedStyleable << [sname, n]; '' }
                nb == body ? all : all.replace(body, nb) }
            // any XML attribute android:X="..." on elements (layouts, drawables, color selectors)
            s = s.replaceAll(/\s+android:([A-Za-z0-9_]+)="[^"]*"/) { all, n ->
                if (knownFw('attr', n)) return all; filtered << "attr android:${n} (${label})".toString(); '' }
            // references to framework resources missing in API 29: @android:type/name and ?android:attr/name
            s = s.replaceAll(/(?s)<item\s+name="([^"]+)"[^>]*>\s*[@?]android:(?:([a-z]+)\/)?([A-Za-z0-9_.]+)\s*<\/item>/) { all, n, t, r ->
                String type = t ?: 'attr'
                if (knownFw(type, r)) return all; filtered << "ref android:${type}/${r} (${label})".toString(); '' }
            if (s != orig) of.setText(s, 'UTF-8') else of.bytes = f.bytes
        }
    }
}

def resDirs = []
def packages = [] as LinkedHashSet
outDir.mkdirs()
File libResRoot = new File(outDir, 'lib-res')
libs.each { a, dir ->
    File res = new File(dir, 'res')
    String pkg = (new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
    File rtxt = new File(dir, 'R.txt')
    boolean hasRes = res.isDirectory() && res.listFiles()?.any { it.isDirectory() && it.list()?.length }
    if (hasRes) {
        File dst = new File(libResRoot, "${a.groupId}.${a.artifactId}")
        filterRes(res, dst, a.artifactId)
        resDirs << dst
    }
    // an R class only for libraries that declare resource symbols (AAR R.txt non-empty; no R.txt: has res/)
    boolean needsR = rtxt.exists() ? rtxt.length() > 0 : hasRes
    if (pkg && pkg != appPackage && needsR) packages << pkg
}

genR.deleteDir(); genR.mkdirs()
File apk = new File(outDir, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', frameworkRes.path, '-J', genR.path, '-F', apk.path,
           '--output-text-symbols', outDir.path]
if (appRes.isDirectory()) {                                    // first -S wins on conflicts
    File appResFiltered = new File(outDir, 'app-res')
    filterRes(appRes, appResFiltered, 'app')
    // the committed R.java keeps its ids: values/public.xml gives each name that res defines the id R.java gives it
    File rJava = p.compileSourceRoots.collect { new File(it, appPackageDir() + '/R.java') }.find { it.exists() }
    if (rJava) {
        def defined = [] as Set
        appResFiltered.eachDir { d ->
            String type = d.name.split('-')[0]
            if (type == 'values') d.eachFileMatch(~/.*\.xml/) { f ->
                (f.getText('UTF-8') =~ /<(string|style|plurals|color|dimen|array|string-array)\s+name="([^"]+)"/).each { all, t, n ->
                    defined << "${t == 'string-array' ? 'array' : t}/${n.replace('.', '_')}".toString() } }
            else d.eachFile { f -> defined << "${type}/${f.name.replaceFirst(/\..*$/, '')}".toString() }
        }
        def pub = []
        String type = null
        rJava.getText('UTF-8').eachLine { l ->
            def c = l =~ /public static final class (\w+)/
            if (c.find()) { type = c.group(1); return }
            def m = l =~ /public static int (\w+) = (\d+);/
            if (m.find() && defined.contains("${type}/${m.group(1)}".toString())) {
                String name = type == 'style' ? m.group(1).replace('_', '.') : m.group(1)
                pub << "  <public type=\"${type}\" name=\"${name}\" id=\"0x${Long.toHexString(m.group(2) as long)}\"/>"
            }
        }
        File values = new File(appResFiltered, 'values'); values.mkdirs()
        new File(values, 'public.xml').setText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n${pub.join('\n')}\n</resources>\n", 'UTF-8')
    }
    cmd += ['-S', appResFiltered.path]
}
resDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
new File(outDir, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def (rc, out) = run(cmd)
new File(outDir, 'aapt.log').text = out
new File(outDir, 'filtered.txt').text = filtered.sort().join('\n') + '\n'
if (rc != 0) { log.error(out); throw new IllegalStateException("aapt failed (rc=${rc}), see ${outDir}/aapt.log") }
log.info("android.groovy: aapt packaged ${resDirs.size()} AAR res dirs, R for ${packages.size()} library packages, ${filtered.size()} framework refs filtered")

// Library code reads R.styleable.Foo_android_X for framework attrs newer than API 29 that we dropped
// (e.g. androidx.core ColorStateListItem_android_lStar -> NoSuchFieldError). Re-add those fields:
// alias to the app-namespace backport Foo_X when the library declares one, else point at a sentinel
// slot appended to the Foo array (attr id 0: never has a value, so hasValue() is false).
if (droppedStyleable) {
    genR.eachFileRecurse { f ->
        if (f.name != 'R.java') return
        String src = f.getText('UTF-8'); String orig = src
        droppedStyleable.each { sname, n ->
            String field = "${sname}_android_${n}"
            if (!(src =~ /(?m)^\s*public static (final )?int\[\] ${java.util.regex.Pattern.quote(sname)} = /).find()) return
            if ((src =~ /\b${java.util.regex.Pattern.quote(field)}\s*=/).find()) return
            def alias = (src =~ /public static (?:final )?int ${java.util.regex.Pattern.quote(sname + '_' + n)}\s*=\s*(\d+);/)
            String value
            if (alias.find()) value = alias.group(1)
            else {
                def arr = (src =~ /(?s)(public static (?:final )?int\[\] ${java.util.regex.Pattern.quote(sname)} = \{)(.*?)(\};)/)
                arr.find()
                def ids = arr.group(2).split(',').collect { it.trim() }.findAll { it }
                value = ids.size().toString()
                src = src.substring(0, arr.start(2)) + (ids + ['0x0']).join(', ') + src.substring(arr.end(2))
            }
            src = src.replaceFirst(/public static final class styleable \{/) { it + "\n        public static int ${field}=${value};" }
        }
        if (src != orig) f.setText(src, 'UTF-8')
    }
}

// the app's own R.java is committed (fixed ids, see res/values/public.xml): drop the generated one
File committedR = p.compileSourceRoots.collect { new File(it, appPackage.replace('.', '/') + '/R.java') }.find { it.exists() }
if (committedR) new File(genR, appPackage.replace('.', '/') + '/R.java').delete()
p.addCompileSourceRoot(genR.path)

// ---------- 3. Robolectric test config ----------
File cfg = new File(testRes, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def cfgLines = ["android_resource_apk=${apk.absolutePath}", "android_merged_manifest=${manifest.absolutePath}",
                "android_custom_package=${appPackage}"]
if (assets.isDirectory()) cfgLines << "android_merged_assets=${assets.absolutePath}"
cfg.setText('# generated by build/android.groovy\n' + cfgLines.join('\n') + '\n', 'UTF-8')
def r = new Resource(); r.directory = testRes.path
p.addTestResource(r)
