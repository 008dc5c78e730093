// Runs inside gmavenplus (bound: project, log). Phase: initialize (after dependency resolution).
// 1. unpack every resolved AAR to target/aars/<g>-<a>-<v>/ and swap the artifact's file to its classes.jar,
//    so kotlinc, javac, kapt and surefire all see the AAR classes;
// 2. run Debian aapt (v1) over app res + every AAR's res -> R.java for app + each library package, resource APK;
// 3. write BuildConfig.java and Robolectric's com/android/tools/test_config.properties.
import java.util.zip.ZipFile
import java.util.jar.JarOutputStream

def props = project.properties
File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
File genR = new File(target, 'generated-sources/aapt')
File genBc = new File(target, 'generated-sources/buildconfig')
File apk = new File(target, 'resources.ap_')
File manifest = new File(base, props['android.manifest'] ?: 'src/main/AndroidManifest.xml')
File appRes = new File(base, props['android.res'] ?: 'src/main/res')
String frameworkRes = props['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
String aapt = props['android.aapt'] ?: 'aapt'

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (e.directory) { out.mkdirs() }
            else { out.parentFile.mkdirs(); out.withOutputStream { os -> os << zf.getInputStream(e) } }
        }
    }
}

// AAR res is written for AAPT2; make it palatable to aapt v1:
//  * <id name="x"/>                      -> <item type="id" name="x"/>
//  * <attr format="..." name="android:x"/> -> <attr name="android:x"/>  (v1 refuses to re-declare framework attr formats)
//  * layout/menu/xml/...: @id/x -> @+id/x   (v1 cannot forward-reference an id declared later)
def fixIdRefs = { File d ->
    d.eachFileMatch(~/.*\.xml/) { f ->
        String t = f.getText('UTF-8')
        String n = t.replace('"@id/', '"@+id/')
        if (n != t) f.setText(n, 'UTF-8')
    }
}
def normalizeRes = { File res ->
    if (!res.isDirectory()) return
    // Debian's framework-res.apk knows API 29 attributes only: drop library res for API 30 and up
    res.eachDir { d -> def v = (d.name =~ /-v(\d+)/); if (v.find() && v.group(1).toInteger() > 29) d.deleteDir() }
    res.eachDir { d ->
        if (!d.name.startsWith('values')) { fixIdRefs(d); return }
        d.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8')
            String n = t.replaceAll(/<id(\s+name="[^"]*"\s*)\/>/, '<item type="id"$1/>')
                        .replaceAll(/<attr(\s[^>]*?)\sformat="[^"]*"([^>]*?name="android:)/, '<attr$1$2')
                        .replaceAll(/<attr(\s+)format="[^"]*"(\s+name="android:)/, '<attr$2')
                        .replaceAll(/<attr(\s+name="android:[^"]*")\s+format="[^"]*"/, '<attr$1')
            if (n != t) f.setText(n, 'UTF-8')
        }
    }
}

def aarOnClasspath = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar')
aarOnClasspath.extension = 'aar'
aarOnClasspath.language = 'java'
aarOnClasspath.addedToClasspath = true

def libResDirs = []
def libPackages = new LinkedHashSet<String>()
project.artifacts.each { a ->
    if (a.type != 'aar' || a.file == null) return
    File aar = a.file
    if (!aar.name.endsWith('.aar')) return   // already swapped (e.g. second invocation)
    File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < aar.lastModified()) {
        dir.deleteDir(); unzip(aar, dir)
        normalizeRes(new File(dir, 'res'))
        stamp.text = aar.path
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { new JarOutputStream(new FileOutputStream(classes)).close() }
    File libs = new File(dir, 'libs')
    if (libs.isDirectory() && libs.list().length > 0) log.warn("AAR ${a} has libs/*.jar which are NOT on the class path: ${libs.list()}")
    a.file = classes
    // Maven's default handler for the unknown type 'aar' says addedToClasspath=false, which keeps AARs off
    // every class path (kotlinc, kapt, javac, surefire). Give the artifact a jar-like handler instead.
    a.artifactHandler = aarOnClasspath
    File res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0 && a.scope in ['compile', 'runtime', 'provided', 'system']) {
        libResDirs << res
        def m = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)
        if (m.find()) libPackages << m.group(1)
    }
}

String appPackage = (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
libPackages.remove(appPackage)

// ---- stage app res: aapt v1 has no 'navigation' resource type -> move res/navigation*/ to res/xml*/,
//      rewrite @navigation/ refs to @xml/, and later add an R.navigation alias class with the same ids ----
File stagedRes = new File(target, 'res-app')
stagedRes.deleteDir()
def navNames = new TreeSet<String>()
if (appRes.isDirectory()) {
    appRes.eachDir { d ->
        String dn = d.name.startsWith('navigation') ? 'xml' + d.name.substring('navigation'.length()) : d.name
        File outDir = new File(stagedRes, dn); outDir.mkdirs()
        d.eachFile { f ->
            if (!f.isFile()) return
            if (d.name.startsWith('navigation')) navNames << f.name.replaceFirst(/\.xml$/, '')
            File o = new File(outDir, f.name)
            if (o.exists()) throw new RuntimeException("res clash while staging navigation as xml: ${o}")
            if (f.name.endsWith('.xml')) {
                String t = f.getText('UTF-8').replace('@navigation/', '@xml/')
                if (!dn.startsWith('values')) t = t.replace('"@id/', '"@+id/')
                o.setText(t, 'UTF-8')
            }
            else o.bytes = f.bytes
        }
    }
}

// ---- aapt ----
genR.deleteDir(); genR.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes, '-J', genR.path, '-F', apk.path]
if (stagedRes.isDirectory()) cmd += ['-S', stagedRes.path]
libResDirs.each { cmd += ['-S', it.path] }
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def pb = new ProcessBuilder(cmd).redirectErrorStream(true)
def proc = pb.start()
def out = proc.inputStream.text
int rc = proc.waitFor()
new File(target, 'aapt-output.txt').text = out
if (rc != 0) {
    log.error(out)
    throw new RuntimeException("aapt failed (exit ${rc}); command in target/aapt-command.txt")
}
// add R.navigation alias (same ids as R.xml.<name>) to every generated R.java
if (navNames) {
    genR.eachFileRecurse { f ->
        if (f.name != 'R.java') return
        String t = f.text
        def body = new StringBuilder('    public static final class navigation {\n')
        navNames.each { n ->
            def m = (t =~ /(?s)public static final class xml \{.*?public static final int ${java.util.regex.Pattern.quote(n)}=(0x[0-9a-fA-F]+);/)
            if (m.find()) body << "        public static final int ${n}=${m.group(1)};\n"
        }
        body << '    }\n'
        int idx = t.lastIndexOf('}')
        f.text = t.substring(0, idx) + body + '}\n'
    }
}
// Library R classes (same ids, ~2 MB of source each) are compiled here straight into target/classes,
// so kapt/kotlinc/javac only see the app's own R.java as source.
File libRDir = new File(target, 'generated-sources/aapt-libs')
libRDir.deleteDir()
def libRFiles = []
genR.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    String rel = genR.toPath().relativize(f.toPath()).toString()
    if (rel == appPackage.replace('.', '/') + '/R.java') return
    File dst = new File(libRDir, rel); dst.parentFile.mkdirs()
    f.renameTo(dst); libRFiles << dst
}
if (libRFiles) {
    File classesDir = new File(project.build.outputDirectory); classesDir.mkdirs()
    def javac = javax.tools.ToolProvider.getSystemJavaCompiler()
    def args = ['-nowarn', '-proc:none', '--release', '17', '-d', classesDir.path] + libRFiles*.path
    int jrc = javac.run(null, null, System.err, args as String[])
    if (jrc != 0) throw new RuntimeException('javac of library R classes failed')
}
project.addCompileSourceRoot(genR.path)

// ---- BuildConfig ----
File bcFile = new File(genBc, appPackage.replace('.', '/') + '/BuildConfig.java')
bcFile.parentFile.mkdirs()
String buildType = props['android.buildType'] ?: 'debug'
bcFile.text = """package ${appPackage};

public final class BuildConfig {
  public static final boolean DEBUG = ${buildType == 'debug'};
  public static final String APPLICATION_ID = "${appPackage}";
  public static final String BUILD_TYPE = "${buildType}";
  public static final int VERSION_CODE = ${props['android.versionCode'] ?: 1};
  public static final String VERSION_NAME = "${props['android.versionName'] ?: project.version}";
}
"""
project.addCompileSourceRoot(genBc.path)

// ---- Robolectric binary-resources config ----
File tc = new File(target, 'test-classes/com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
"""
log.info("android-res: ${libResDirs.size()} AAR res dirs, R packages: ${appPackage} + ${libPackages.size()} extra; apk ${apk}")
