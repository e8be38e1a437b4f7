/*
 * Keeps the site configuration as one file per object under a base directory, so each read parses
 * a file and each write replaces one. Reads go through readXml, readProperties or readMetric, and
 * every write funnels into write, which moves a fully written temporary file into place.
 * Single-object getters mostly answer null when their file is absent, and collection getters list
 * files by suffix in sorted name order. The cluster read-modify-write methods are synchronized on
 * the store. The named ReentrantLocks let callers bracket multi-step workflows with an acquire and
 * a matching release on the same thread.
 */
package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The site configuration, kept as files in one directory: clusters/, machines/, services/ (XML written by
 * XMLSerializer), metrics/ (JSON), logconfig.properties and site.properties. Named locks guard the callers' workflows.
 */
public class ConfigStore {
    /**
     * The per-folder metadata file; getAllServices skips it because it shares the .xml suffix with
     * service files in the same directory.
     */
    private static final String FOLDER_FILE = "folder.xml";
    private static final String STATE_ATTR = "configuredState";
    private static final String PASSWORD = "password";
    /**
     * Keys of logconfig.properties; putLogConfig writes both or neither, and getLogConfig reads
     * the interval only when the directory key is present.
     */
    private static final String STATS_DIR = "statisticsDir";
    private static final String SAMPLING_INTERVAL = "samplingInterval";

    /**
     * The directory itself is never created here; write creates whatever parent directories a file
     * needs on its first write.
     */
    private final File dir;
    /**
     * Holds one lock per name, created on first acquire; no code here removes an entry, so a name
     * keeps the same lock object for the life of the store.
     */
    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

    public ConfigStore(File dir) {
        this.dir = dir;
    }

    // ---- site and logging

    public String getSitePassword() throws AdminException {
        // A missing site.properties reads as an empty Properties, so the password comes back null
        // instead of throwing.
        return readProperties(new File(dir, "site.properties")).getProperty(PASSWORD);
    }

    public void setSitePassword(String password) throws AdminException {
        File f = new File(dir, "site.properties");
        // Reads the existing file first so that any other keys in site.properties survive the
        // password change.
        Properties p = readProperties(f);
        p.setProperty(PASSWORD, password);
        writeProperties(f, p);
    }

    /** @return the stored log configuration, or null if none was stored */
    public LogConfig getLogConfig() throws AdminException {
        File f = new File(dir, "logconfig.properties");
        // Only a missing file gives null; an existing file without statisticsDir gives a LogConfig
        // with no StatConfig.
        if (!f.isFile()) {
            return null;
        }
        Properties p = readProperties(f);
        LogConfig config = new LogConfig();
        String statsDir = p.getProperty(STATS_DIR);
        if (statsDir != null) {
            // Expects samplingInterval whenever statisticsDir is present; a missing or non-numeric
            // interval makes parseInt throw NumberFormatException, which is not wrapped in
            // AdminException.
            config.setStatConfig(new StatConfig(statsDir, Integer.parseInt(p.getProperty(SAMPLING_INTERVAL))));
        }
        return config;
    }

    public void putLogConfig(LogConfig config) throws AdminException {
        // Starts from empty Properties, so the whole file is replaced; a null StatConfig writes a
        // file with no keys, which getLogConfig reads back as a LogConfig without StatConfig.
        Properties p = new Properties();
        StatConfig stat = config.getStatConfig();
        if (stat != null) {
            p.setProperty(STATS_DIR, stat.getStatisticsDir());
            p.setProperty(SAMPLING_INTERVAL, String.valueOf(stat.getSamplingInterval()));
        }
        writeProperties(new File(dir, "logconfig.properties"), p);
    }

    // ---- clusters

    public Cluster[] getAllClusters() throws AdminException {
        List<Cluster> r = new ArrayList<Cluster>();
        // files sorts by path, so clusters come back in file-name order; a missing clusters
        // directory gives an empty array.
        for (File f : files(new File(dir, "clusters"), ".xml")) {
            r.add(readCluster(f));
        }
        return r.toArray(new Cluster[0]);
    }

    public ClusterInfo[] getAllClusterInfos() throws AdminException {
        Cluster[] clusters = getAllClusters();
        ClusterInfo[] r = new ClusterInfo[clusters.length];
        for (int i = 0; i < r.length; i++) {
            // Keeps the same index order as getAllClusters.
            r[i] = clusters[i].getClusterInfo();
        }
        return r;
    }

    /** @return the cluster, or null if absent */
    public Cluster getCluster(String name) throws AdminException {
        // readXml returns null when the file is absent, which is how the null of the contract
        // arises.
        return readCluster(clusterFile(name));
    }

    /** @return the cluster's info, or null if absent */
    public ClusterInfo getClusterInfo(String name) throws AdminException {
        Cluster c = getCluster(name);
        return c == null ? null : c.getClusterInfo();
    }

    /** @return the cluster holding the machine, or null */
    public Cluster getClusterForMachine(String machine) throws AdminException {
        // Reads and parses every cluster file on each call; when several hold the machine, the
        // first in file-name order wins.
        for (Cluster c : getAllClusters()) {
            if (c.hasMachine(machine)) {
                return c;
            }
        }
        return null;
    }

    public boolean existsCluster(String name) {
        // Checks only that the file exists; it is not parsed, so an unreadable file still counts
        // as existing.
        return clusterFile(name).isFile();
    }

    /** Stores the info of a cluster, keeping the machines already stored for it. */
    public synchronized void putClusterInfo(ClusterInfo info) throws AdminException {
        // Copying the stored machines keeps membership when only the info changes. Being
        // synchronized with putClusterMachine and removeClusterMachine stops one update from
        // overwriting another's read-modify-write within this store instance, and
        // ConfigStoreFactory hands out one instance per directory.
        Cluster c = new Cluster(info);
        Cluster old = getCluster(info.getClusterName());
        if (old != null) {
            for (String m : old.getMachines()) {
                c.addMachine(m);
            }
        }
        writeCluster(c);
    }

    public void removeCluster(String name) throws AdminException {
        // deleteIfExists makes removing an absent cluster a no-op, not an error.
        delete(clusterFile(name));
    }

    public String[] getClusterMachineNames(String cluster) throws AdminException {
        // Unlike getCluster, an absent cluster raises AdminException here instead of returning
        // null.
        return existingCluster(cluster).getMachines();
    }

    public synchronized void putClusterMachine(String cluster, String machine) throws AdminException {
        Cluster c = existingCluster(cluster);
        c.addMachine(machine);
        writeCluster(c);
    }

    public synchronized void removeClusterMachine(String cluster, String machine) throws AdminException {
        Cluster c = existingCluster(cluster);
        c.removeMachine(machine);
        writeCluster(c);
    }

    private File clusterFile(String name) {
        return new File(new File(dir, "clusters"), name + ".xml");
    }

    private Cluster existingCluster(String name) throws AdminException {
        Cluster c = getCluster(name);
        if (c == null) {
            throw new AdminException("Cluster " + name + " does not exist");
        }
        return c;
    }

    // the cluster XML does not hold the configured state: it is kept as an attribute of the root element
    private Cluster readCluster(File f) throws AdminException {
        return readXml(f, e -> {
            Cluster c = XMLSerializer.xmlToCluster(e);
            String state = e.getAttribute(STATE_ATTR);
            // DOM getAttribute returns an empty string for a missing attribute, so empty means no
            // stored state. An unknown name makes State.valueOf throw, and because this lambda
            // runs inside readXml's try, that surfaces as AdminException.
            if (!state.isEmpty()) {
                c.getClusterInfo().setConfiguredState(State.valueOf(state));
            }
            return c;
        });
    }

    private void writeCluster(Cluster c) throws AdminException {
        writeXml(clusterFile(c.getClusterName()), doc -> {
            Element e = XMLSerializer.toXML(c, doc);
            State state = c.getClusterInfo().getConfiguredState();
            // A null state writes no attribute, which readCluster reads back as unset; the two
            // methods must agree on STATE_ATTR.
            if (state != null) {
                e.setAttribute(STATE_ATTR, state.name());
            }
            return e;
        });
    }

    // ---- machines

    public ServerMachine[] getAllServerMachines() throws AdminException {
        List<ServerMachine> r = new ArrayList<ServerMachine>();
        for (File f : files(new File(dir, "machines"), ".xml")) {
            // Machines come back in file-name order; .ports files are not listed because of the
            // .xml suffix filter.
            r.add(readXml(f, XMLSerializer::xmlToServerMachine));
        }
        return r.toArray(new ServerMachine[0]);
    }

    /** @return the machine, or null if unknown */
    public ServerMachine getServerMachine(String name) throws AdminException {
        return readXml(machineFile(name, ".xml"), XMLSerializer::xmlToServerMachine);
    }

    public void putServerMachine(ServerMachine machine) throws AdminException {
        writeXml(machineFile(machine.getMachineName(), ".xml"), doc -> XMLSerializer.toXML(machine, doc));
    }

    /** @return the machine's ports (empty if none stored), or null if the machine is unknown */
    public ServerMachineConfig getServerMachineConfig(String name) throws AdminException {
        // A machine counts as known only through its .xml file. A missing .ports file reads as
        // empty Properties, giving a config with no ports rather than null.
        if (!machineFile(name, ".xml").isFile()) {
            return null;
        }
        Properties p = readProperties(machineFile(name, ".ports"));
        Map<String, Integer> ports = new LinkedHashMap<String, Integer>();
        // stringPropertyNames has no defined order, so the LinkedHashMap keeps that set's
        // iteration order, not the order in the file. A non-numeric value throws
        // NumberFormatException from Integer.valueOf.
        for (String port : p.stringPropertyNames()) {
            ports.put(port, Integer.valueOf(p.getProperty(port)));
        }
        return new ServerMachineConfig(name, ports);
    }

    public void putServerMachineConfig(ServerMachineConfig config) throws AdminException {
        // Writes the .ports file without checking for the machine's .xml; until that exists,
        // getServerMachineConfig still answers null.
        Properties p = new Properties();
        for (Map.Entry<String, Integer> port : config.getAllPorts().entrySet()) {
            p.setProperty(port.getKey(), String.valueOf(port.getValue()));
        }
        writeProperties(machineFile(config.getMachineName(), ".ports"), p);
    }

    private File machineFile(String name, String suffix) {
        return new File(new File(dir, "machines"), name + suffix);
    }

    // ---- folders and services

    /** @return the root folder "" first, then the other folders */
    public Folder[] getAllFolders() throws AdminException {
        List<Folder> r = new ArrayList<Folder>();
        // The root folder's metadata lives directly at services/folder.xml.
        Folder stored = readXml(new File(folderDir(""), FOLDER_FILE), XMLSerializer::xmlToFolder);
        // The root is always returned, even with nothing stored; only description, web encryption
        // and the default flag are copied from the stored file.
        Folder root = new Folder("");
        if (stored != null) {
            root.setDescription(stored.getDescription());
            root.setWebEncrypted(stored.isWebEncrypted());
            root.setIsDefault(stored.isDefault());
        }
        r.add(root);
        // listFiles returns null when the services directory does not exist yet, hence the null
        // check.
        File[] dirs = folderDir("").listFiles(File::isDirectory);
        if (dirs != null) {
            // Sorting gives a stable, name-ordered list after the root.
            Arrays.sort(dirs);
            for (File d : dirs) {
                Folder f = readXml(new File(d, FOLDER_FILE), XMLSerializer::xmlToFolder);
                // A subdirectory without folder.xml is not treated as a folder and is left out.
                if (f != null) {
                    r.add(f);
                }
            }
        }
        return r.toArray(new Folder[0]);
    }

    public void putFolder(Folder folder) throws AdminException {
        // For the root folder "", folderDir maps to the services directory itself, so this writes
        // services/folder.xml.
        writeXml(new File(folderDir(folder.getName()), FOLDER_FILE), doc -> XMLSerializer.toXML(folder, doc));
    }

    public Service[] getAllServices(String folderName) throws AdminException {
        List<Service> r = new ArrayList<Service>();
        // For the root folder, only files directly in services/ are listed, not those in
        // subfolders.
        for (File f : files(folderDir(folderName), ".xml")) {
            if (!f.getName().equals(FOLDER_FILE)) {
                r.add(readXml(f, XMLSerializer::xmlToService));
            }
        }
        return r.toArray(new Service[0]);
    }

    /** @return the service, or null if absent */
    public Service getService(String folderName, String name, String type) throws AdminException {
        return readXml(serviceFile(folderName, name, type), XMLSerializer::xmlToService);
    }

    public void putService(String folderName, Service service) throws AdminException {
        writeXml(serviceFile(folderName, service.getName(), service.getType()), doc -> XMLSerializer.toXML(service, doc));
    }

    public void removeService(String folderName, String name, String type) throws AdminException {
        delete(serviceFile(folderName, name, type));
    }

    private File folderDir(String folderName) {
        File services = new File(dir, "services");
        // The empty name selects the services directory itself; a name such as "f" selects
        // services/f.
        return folderName.isEmpty() ? services : new File(services, folderName);
    }

    private File serviceFile(String folderName, String name, String type) {
        // The type is part of the file name, so one name can exist once per type; name "a" and
        // type "b" in folder "f" give services/f/a.b.xml.
        return new File(folderDir(folderName), name + "." + type + ".xml");
    }

    // ---- metrics

    public Metric[] getAllMetrics() throws AdminException {
        List<Metric> r = new ArrayList<Metric>();
        for (File f : files(new File(dir, "metrics"), ".json")) {
            r.add(readMetric(f));
        }
        return r.toArray(new Metric[0]);
    }

    /** @return the metric, or null if absent */
    public Metric getMetric(String name) throws AdminException {
        File f = metricFile(name);
        // Checks presence first because readMetric, unlike readXml, throws on a missing file.
        return f.isFile() ? readMetric(f) : null;
    }

    public boolean existsMetric(String name) {
        return metricFile(name).isFile();
    }

    public void putMetric(Metric metric) throws AdminException {
        // Writes the JSON text as UTF-8, replacing the whole file; readMetric decodes with the
        // same charset.
        write(metricFile(metric.getMetricName()), metric.toJSON().toString().getBytes(StandardCharsets.UTF_8));
    }

    public void removeMetric(String name) throws AdminException {
        delete(metricFile(name));
    }

    private File metricFile(String name) {
        return new File(new File(dir, "metrics"), name + ".json");
    }

    private static Metric readMetric(File f) throws AdminException {
        try {
            // Any failure, from reading the bytes to parsing the JSON, is wrapped with the file
            // path.
            return Metric.fromJSON(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new AdminException("Could not read " + f, e);
        }
    }

    // ---- locks

    public void acquireClusterLock(String cluster, long timeoutMillis) throws AdminException {
        // Each lock kind has its own prefix, so a cluster and a metric with the same name x use
        // different locks, "cluster:x" and "metric:x".
        acquire("cluster:" + cluster, timeoutMillis);
    }

    public void releaseClusterLock(String cluster) {
        release("cluster:" + cluster);
    }

    public void acquireClusterMachineLock(String cluster, String machine, long timeoutMillis) throws AdminException {
        // Keyed by both names, so the same machine in two clusters takes two distinct locks.
        acquire("clustermachine:" + cluster + "/" + machine, timeoutMillis);
    }

    public void releaseClusterMachineLock(String cluster, String machine) {
        release("clustermachine:" + cluster + "/" + machine);
    }

    public void acquireServerMachineLock(String machine, long timeoutMillis) throws AdminException {
        acquire("servermachine:" + machine, timeoutMillis);
    }

    public void releaseServerMachineLock(String machine) {
        release("servermachine:" + machine);
    }

    public void acquireMetricLock(String metric, long timeoutMillis) throws AdminException {
        acquire("metric:" + metric, timeoutMillis);
    }

    public void releaseMetricLock(String metric) {
        release("metric:" + metric);
    }

    public void acquireSiteWorkflowLock(long timeoutMillis) throws AdminException {
        acquire("siteworkflow", timeoutMillis);
    }

    public void releaseSiteWorkflowLock() {
        release("siteworkflow");
    }

    private void acquire(String name, long timeoutMillis) throws AdminException {
        // computeIfAbsent on the concurrent map ensures that callers racing on a new name share
        // one lock. The lock is reentrant, so a thread may acquire again, and each acquire needs
        // its own release.
        ReentrantLock lock = locks.computeIfAbsent(name, k -> new ReentrantLock());
        try {
            if (lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocked tryLock cleared, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
            throw new AdminException("Interrupted while waiting for lock " + name, e);
        }
        // On timeout the lock is not held, so the caller must not release it; a timeout of 0 or
        // less fails at once if another thread holds the lock.
        throw new AdminException("Could not acquire lock " + name + " within " + timeoutMillis + " ms");
    }

    private void release(String name) {
        ReentrantLock lock = locks.get(name);
        // Releasing from a thread that does not hold the lock, or under a name never acquired, is
        // ignored; each call drops one hold count.
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    // ---- files

    private interface XmlReader<T> {
        /**
         * Readers may throw any Exception; readXml wraps it in AdminException with the file path.
         */
        T read(Element e) throws Exception;
    }

    private interface XmlWriter {
        Element build(Document doc) throws Exception;
    }

    /**
     * Returns null for an absent path or a non-file. Each call creates a fresh
     * DocumentBuilderFactory, so no parser state is shared between threads.
     */
    private static <T> T readXml(File f, XmlReader<T> reader) throws AdminException {
        if (!f.isFile()) {
            return null;
        }
        try {
            return reader.read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement());
        } catch (Exception e) {
            throw new AdminException("Could not read " + f, e);
        }
    }

    private static void writeXml(File f, XmlWriter writer) throws AdminException {
        // Serializes into memory first, so a failure while building or transforming leaves the
        // existing file untouched.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(writer.build(doc));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw new AdminException("Could not write " + f, e);
        }
        // Called outside the try so that write's own AdminException is not caught and wrapped
        // again by the catch above.
        write(f, out.toByteArray());
    }

    private static Properties readProperties(File f) throws AdminException {
        Properties p = new Properties();
        // An absent file yields empty Properties, which is why getSitePassword and
        // getServerMachineConfig see no keys instead of an error.
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new AdminException("Could not read " + f, e);
            }
        }
        return p;
    }

    private static void writeProperties(File f, Properties p) throws AdminException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A null comment still leaves the timestamp comment line that Properties.store always
            // writes.
            p.store(out, null);
        } catch (IOException e) {
            throw new AdminException("Could not write " + f, e);
        }
        write(f, out.toByteArray());
    }

    // writes through a temporary file so that readers never see a partly written file
    private static void write(File f, byte[] data) throws AdminException {
        try {
            // Creates clusters/, machines/, services/… on first write, so the store directory may
            // start empty.
            Path parent = Files.createDirectories(f.getParentFile().toPath());
            // The temporary file sits in the target's own directory so the move stays on one file
            // system, which ATOMIC_MOVE needs.
            Path tmp = Files.createTempFile(parent, f.getName(), ".tmp");
            Files.write(tmp, data);
            // Readers see either the old file or the new one, never a partial write; a file system
            // that cannot move atomically throws an IOException, reported as AdminException.
            Files.move(tmp, f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new AdminException("Could not write " + f, e);
        }
    }

    private static void delete(File f) throws AdminException {
        try {
            // A missing file is not an error; only an I/O failure is.
            Files.deleteIfExists(f.toPath());
        } catch (IOException e) {
            throw new AdminException("Could not delete " + f, e);
        }
    }

    private static File[] files(File d, String suffix) {
        // The filter checks only the name, so a directory whose name ends in the suffix is listed
        // too.
        File[] r = d.listFiles((parent, name) -> name.endsWith(suffix));
        // listFiles gives null when the directory is missing or unreadable; an empty array lets
        // callers loop without a check.
        if (r == null) {
            return new File[0];
        }
        // Sorts by path so that listings come back in a stable order.
        Arrays.sort(r);
        return r;
    }
}
