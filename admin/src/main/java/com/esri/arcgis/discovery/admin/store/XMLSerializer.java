package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocol;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocolType;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.IsolationLevel;
import com.esri.arcgis.discovery.admin.services.LoadBalancingPolicy;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.system.ServerDirectory;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryCleanupMode;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryType;
import com.esri.arcgis.discovery.admin.uploads.Item;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// to XML and vice versa
public class XMLSerializer {

	public static final String	ELEM_MACHINES			= "Machines";

	public static final String	ELEM_MACHINE			= "Machine";

	public static final String	ELEM_MACHINE_NAME		= "MachineName";

	public static final String	ELEM_ADMIN_URL			= "AdminURL";

	public static final String	ELEM_CONFIGURED_STATE	= "ConfiguredState";

	public static String						ELEM_CLUSTERS;

	public static String						ELEM_CLUSTER;

	public static String						ELEM_CLUSTER_NAME;

	public static String						ELEM_CLUSTER_PROTOCOL;

	public static String						ELEM_MACHINE_NAMES;

	public static final String	ELEM_CLUSTER_PROT_TYPE	= "Type";

	public static final String	ELEM_UDP_MCAST_PORT		= "MulticastPort";

	public static final String	ELEM_UDP_MCAST_ADDRESS	= "MulticastAddress";

	public static final String	ELEM_TCP_CLUSTER_PORT	= "TCPClusterPort";

	public static final String	ELEM_SERVICES			= "Services";

	public static final String	ELEM_SERVICE			= "Service";

	public static final String	ELEM_PROPERTIES			= "Properties";

	public static final String	ELEM_SERVICE_NAME		= "ServiceName";

	public static final String	ELEM_PRIVATE			= "Private";

	public static final String	ELEM_SERVICE_TYPE		= "Type";

	public static final String	ELEM_CAPABILITIES		= "Capabilities";

	public static final String	ELEM_LOAD_BALANCING		= "LoadBalancing";

	public static final String	ELEM_MIN_INSTANCES_PER_NODE		= "MinInstancesPerNode";

	public static final String	ELEM_MAX_INSTANCES_PER_NODE		= "MaxInstancesPerNode";

	public static final String	ELEM_MAX_INSTANCES_PER_CTXT		= "instancesPerContainer";

	public static final String	ELEM_MAX_WAIT_TIME		= "MaxWaitTime";

	public static final String	ELEM_MAX_IDLE_TIME		= "MaxIdleTime";

	public static final String	ELEM_MAX_USAGE_TIME		= "MaxUsageTime";

	public static final String	ELEM_MAX_UPLOAD_FILE_SIZE	= "MaxUploadFileSize";

	public static final String	ELEM_RECYCLE_INTERVAL	= "RecycleInterval";

	public static final String	ELEM_DESCRIPTION		= "Description";

	public static final String	ELEM_EXTENSIONS			= "Extensions";

	public static final String	ELEM_FOLDERS			= "Folders";

	public static final String	ELEM_FOLDER				= "Folder";

	public static final String	ELEM_FOLDER_NAME				= "FolderName";

	public static final String	ELEM_FOLDER_DESCRIPTION = "Description";

	public static final String	ELEM_FOLDER_WEB_ENCRYPTED				= "WebEncrypted";

	public static final String	ELEM_FOLDER_ISDEFAULT				= "IsDefault";

	public static final String	ELEM_SERVICE_ISDEFAULT				= "IsDefault";

	public static final String	ELEM_ISOLATION_LEVEL	= "IsolationLevel";

	public static final String	ELEM_MANAGES			= "Manages";

	public static final String	ELEM_START_AUTO			= "StartAutomatically";

	public static final String	ELEM_DATASETS			= "DataSets";

	public static final String	ELEM_FRAMEWORK_PROPS	= "FrameworkProperties";

	public static final String	ELEM_DATASET			= "DataSet";

	public static final String	ELEM_DATASET_NAME		= "DataSetName";

	public static final String	ELEM_THUMBNAIL			= "Thumbnail";

	public static final String	ELEM_PROVIDER			= "Provider";

	public static final String	ELEM_ITEMINFO				= "ItemInfo";

	public static final String	ELEM_ITEMINFO_DESCRIPTION	= "Description";
	
	public static final String	ELEM_ITEMINFO_SUMMARY	= "Summary";
	
	public static final String	ELEM_ITEMINFO_TAGS		= "Tags";
	
	public static final String	ELEM_ITEMINFO_TAG		= "Tag";
	
	public static final String	ELEM_ITEMINFO_ACCESS		= "AccessInformation";

	public static final String	ELEM_EXTENSION			= "Extension";

	public static final String	ELEM_TYPE_NAME			= "TypeName";

	public static final String	ELEM_ENABLED			= "Enabled";

	public static final String	ELEM_SERVER_DIRS		= "Directories";

	public static final String	ELEM_SERVER_DIR			= "Directory";

	public static final String	ELEM_SERVER_DIR_NAME	= "Name";

	public static final String	ELEM_PHYSICAL_PATH		= "PhysicalPath";

	public static final String	ELEM_VIRTUAL_PATH		= "VirtualPath";

	public static final String	ELEM_DIR_TYPE			= "DirectoryType";

	public static final String	ELEM_CLEANUP_MODE		= "CleanupMode";

	public static final String	ELEM_MAX_FILE_AGE		= "MaxFileAge";

	public static final String ELEM_ITEMS              = "Items";                       
	public static final String ELEM_ITEM               = "Item";                        
	public static final String ELEM_ITEM_ID            = "ItemID";                      
	public static final String ELEM_PATH_ON_SERVER     = "PathOnServer";                
	public static final String ELEM_ITEM_DATE          = "Date";                        
	public static final String ELEM_ITEM_NAME          = "ItemName";                    
	public static final String ELEM_ITEM_DESC          = "Description";                 
	public static final String ELEM_COMMITTED          = "Committed";                   
	public static final String ELEM_EVENTS             = "Events";                      
	public static final String ELEM_EVENT              = "Event";                       
	public static final String ELEM_PUBLISHED_DATE     = "PublishedDate";               
	public static final String ELEM_TITLE              = "Title";                       
	public static final String ELEM_AUTHOR             = "Author";                      
	public static final String ELEM_LINK               = "Link";                        

	
	public static Cluster xmlToCluster(Element cluster) throws Exception {
		
		Args.checkForNull(new Object[] {cluster});
		String clusterName = XMLUtil.getTextContentOfChildElement(cluster, ELEM_CLUSTER_NAME, false);
		Cluster r = new Cluster(new ClusterInfo(clusterName));

		// machines which should host this cluster
		NodeList machines = cluster.getElementsByTagName(decodeString(1153, -7069));
		if (machines != null && machines.getLength() > 0) {
			NodeList machineList = ((Element) (machines.item(0))).getElementsByTagName(decodeString(1163, 18825));
			for (int i = 0; i < machineList.getLength(); i++) {
				Node machine = machineList.item(i);
				r.addMachine(machine.getTextContent());
			}
		}

		// cluster protocol
		Object protocol = XMLUtil.runXPathQuery(decodeString(1189, -31355) + ELEM_CLUSTER_PROTOCOL, cluster, XPathConstants.NODE);
		if (protocol != null && protocol instanceof Node) {
			ClusterProtocol clusterProt = xmlToClusterProtocol((Element) protocol);
			r.getClusterInfo().setProtocol(clusterProt);
		}
		return r;
	}

	public static ClusterProtocol xmlToClusterProtocol(Element protocol) throws Exception {
		ClusterProtocolType protType = ClusterProtocolType.valueOf(XMLUtil.getTextContentOfChildElement(protocol,
				decodeString(1251, 5323), false));
		ClusterProtocol r = new ClusterProtocol(protType);
		if (protType == ClusterProtocolType.UDP_MULTICAST) {
			r.setUDPMcastAddress(XMLUtil.getTextContentOfChildElement(protocol, decodeString(1250, -17213), false));
			r.setUDPMcastPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(protocol, decodeString(1279, -20564),
					false)));
			return r;
		} else if (protType == ClusterProtocolType.TCP) {
			r.setTCPClusterPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(protocol, decodeString(1207, -2782),
					false)));
			return r;
		}
		return null;
	}

	public static Element toXML(Cluster cluster, Document doc) throws Exception {
		Args.checkForNull(new Object[] {cluster});
		Args.checkForNull(new Object[] {doc});

		Element rootEl = XMLUtil.createElement(doc, ELEM_CLUSTER, null);
		rootEl.appendChild(XMLUtil.createElement(doc, ELEM_CLUSTER_NAME, cluster.getClusterInfo().getClusterName()));
		Element machines = XMLUtil.createElement(doc, decodeString(1194, 16720), null);
		for (String m : cluster.getMachines()) {
			machines.appendChild(XMLUtil.createElement(doc, decodeString(1240, -15601), m));
		}
		rootEl.appendChild(machines);
		rootEl.appendChild(toXML(cluster.getClusterInfo().getProtocol(), doc));
		return rootEl;
	}

	public static Element toXML(ClusterProtocol protocol, Document doc) throws Exception {
		Element rootEl = XMLUtil.createElement(doc, ELEM_CLUSTER_PROTOCOL, null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1162, -20535), protocol.getType().toString()));
		if (protocol.getType() == ClusterProtocolType.UDP_MULTICAST) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1180, 11065), protocol.getUDPMcastAddress()));
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1206, 3824), String.valueOf(protocol
					.getUDPMcastPort())));
			return rootEl;
		} else if (protocol.getType() == ClusterProtocolType.TCP) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1197, 17371), String.valueOf(protocol
					.getTCPClusterPort())));
			return rootEl;
		}
		return null;
	}

	public static ServerMachine xmlToServerMachine(Element machine) throws Exception {
		Args.checkForNull(new Object[] {machine});

		String machineName = XMLUtil.getTextContentOfChildElement(machine, decodeString(1240, -15601), false);
		ServerMachine r = new ServerMachine(machineName);
		r.setAdminURL(XMLUtil.getTextContentOfChildElement(machine, decodeString(1199, 24802), false));
		r.setConfiguredState(State.valueOf(XMLUtil.getTextContentOfChildElement(machine, decodeString(1276, 28462), false)));
		return r;
	}

	public static Element toXML(ServerMachine machine, Document doc) throws Exception {
		Args.checkForNull(new Object[] {machine});

		Element rootEl = XMLUtil.createElement(doc, decodeString(1202, -25507), null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1240, -15601), machine.getMachineName()));
		if (machine.getAdminURL() != null) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1264, 18894), machine.getAdminURL()));
		} else {
			throw new Exception(AgsadminLogCode.NULL_ADMSVCURL_ERROR.message());
		}
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1276, 28462), machine.getConfiguredState().toString()));
		return rootEl;
	}

	public static Element toXML(Folder folder, Document doc) throws Exception {
		Element rootEl = XMLUtil.createElement(doc, decodeString(1274, 2785), null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1203, 25602), folder.getName()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1191, -18123), folder.getDescription()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1157, -17929), String.valueOf(folder
				.isWebEncrypted())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1187, 1121), String.valueOf(folder
				.isDefault())));
		return rootEl;
	}
	
	public static Folder xmlToFolder(Element folder) throws Exception {
		String name = XMLUtil.getTextContentOfChildElement(folder, decodeString(1249, 12629), false);
		Folder r = new Folder(name);
		r.setDescription(XMLUtil.getTextContentOfChildElement(folder, decodeString(1191, -18123), false));
		r.setWebEncrypted(Boolean.parseBoolean(XMLUtil.getTextContentOfChildElement(folder, decodeString(1165, 27745), false)));
		String folderIsDefault = XMLUtil.getTextContentOfChildElement(folder, decodeString(1187, 1121), false);
		if (folderIsDefault != null) {
			r.setIsDefault(Boolean.parseBoolean(folderIsDefault));
		}
		return r;
	}
	
	
	public static Service xmlToService(Element service) throws Exception {
		Args.checkForNull(new Object[] {service});

		String serviceType = XMLUtil.getTextContentOfChildElement(service, decodeString(1251, 5323), false);
		Service r = new Service(serviceType);

		r.setName(XMLUtil.getTextContentOfChildElement(service, decodeString(1257, 24137), false));
		r.setDescription(XMLUtil.getTextContentOfChildElement(service, decodeString(1191, -18123), false));
		String provider = XMLUtil.getTextContentOfChildElement(service, decodeString(1243, -25148), false);
		if (provider != null) {
			r.setProvider(provider);
		}
		String isPrivate = XMLUtil.getTextContentOfChildElement(service, decodeString(1256, 23686), false);
		if (isPrivate != null) {
			r.setPrivate(isPrivate.equalsIgnoreCase(decodeString(1182, 19980)));
		}
		r.setConfiguredState(State.valueOf(XMLUtil.getTextContentOfChildElement(service, decodeString(1192, 10454),
				false)));
		String serviceIsDefault = XMLUtil.getTextContentOfChildElement(service, decodeString(1155, 28919), false);
		if (serviceIsDefault != null) {
			r.setIsDefault(Boolean.parseBoolean(serviceIsDefault));
		}
		r.setCapabilities(XMLUtil.getTextContentOfChildElement(service, decodeString(1164, -16849), false));
		String clusterName = XMLUtil.getTextContentOfChildElement(service, ELEM_CLUSTER_NAME, false);
		if (clusterName != null) {
			r.setClusterName(clusterName);
		}
		String minInstancesPerNode = XMLUtil.getTextContentOfChildElement(service, decodeString(1166, -14324), false);
		if (minInstancesPerNode != null) {
			r.setMinInstancesPerNode(Integer.parseInt(minInstancesPerNode));
		}
		String maxInstancesPerNode = XMLUtil.getTextContentOfChildElement(service, decodeString(1208, 29674), false);
		if (maxInstancesPerNode != null) {
			r.setMaxInstancesPerNode(Integer.parseInt(maxInstancesPerNode));
		}
		String maxInstancesPerCtxt = XMLUtil.getTextContentOfChildElement(service, decodeString(1174, -4705), false);
		if (maxInstancesPerCtxt != null) {
			r.setMaxInstancesPerCtxt(Integer.parseInt(maxInstancesPerCtxt));
		}
		String maxWaitTime = XMLUtil.getTextContentOfChildElement(service, decodeString(1188, 23829), false);
		if (maxWaitTime != null) {
			r.setMaxWaitTime(Long.parseLong(maxWaitTime));
		}
		String maxIdleTime = XMLUtil.getTextContentOfChildElement(service, decodeString(1186, -9567), false);
		if (maxIdleTime != null) {
			r.setMaxIdleTime(Long.parseLong(maxIdleTime));
		}
		String maxUsageTime = XMLUtil.getTextContentOfChildElement(service, decodeString(1160, 26626), false);
		if (maxUsageTime != null) {
			r.setMaxUsageTime(Long.parseLong(maxUsageTime));
		}
		String maxUploadFileSize = XMLUtil.getTextContentOfChildElement(service, decodeString(1252, 20491), false);
		if (maxUploadFileSize != null) {
			r.setMaxUploadFileSize(Long.parseLong(maxUploadFileSize));
		}
		String recycleInterval = XMLUtil.getTextContentOfChildElement(service, decodeString(1212, -13440), false);
		if (recycleInterval != null) {
			r.setRecycleInterval(Integer.parseInt(recycleInterval));
		}
		String loadBalancingPolicy = XMLUtil.getTextContentOfChildElement(service, decodeString(1185, -8754), false);
		if (loadBalancingPolicy != null) {
			r.setLoadBalancingPolicy(LoadBalancingPolicy.valueOf(loadBalancingPolicy));
		}
		String isolationLevel = XMLUtil.getTextContentOfChildElement(service, decodeString(1268, -19950), false);
		if (isolationLevel != null) {
			r.setIsolationLevel(IsolationLevel.valueOf(isolationLevel));
		}
		String managedSvcs = XMLUtil.getTextContentOfChildElement(service, decodeString(1258, -18232), false);
		if (managedSvcs != null) {
			for (String url : managedSvcs.split(",")) {
				r.addManagedService(url);
			}
		}
		Object o = XMLUtil.runXPathQuery(decodeString(1261, -632), service, XPathConstants.NODESET);

		if (o instanceof NodeList) {
			NodeList properties = (NodeList) o;
			for (int i = 0; i < properties.getLength(); i++) {
				StringBuilder name = new StringBuilder(properties.item(i).getNodeName());
				name.setCharAt(0, Character.toLowerCase(name.charAt(0)));
				String value = properties.item(i).getTextContent();
				r.setServiceProperty(name.toString(), value);
			}
		}

		o = XMLUtil.runXPathQuery(decodeString(1177, -12477), service, XPathConstants.NODESET);
		if (o instanceof NodeList) {
			NodeList extensions = (NodeList) o;
			for (int i = 0; i < extensions.getLength(); i++) {
				Node extension = extensions.item(i);
				if (extension.getNodeType() == Node.ELEMENT_NODE) {
					Extension ext = xmlToServiceExtension((Element) extension, serviceType);
					r.addExtension(ext.getType(), ext);
				}
			}
		}

		o = XMLUtil.runXPathQuery(decodeString(1269, 29972), service, XPathConstants.NODESET);
		if (o instanceof NodeList) {
			NodeList datasets = (NodeList) o;
			for (int i = 0; i < datasets.getLength(); i++) {
				Node dataset = datasets.item(i);
				if (dataset.getNodeType() == Node.ELEMENT_NODE) {
					r.addDataSet(dataset.getTextContent());
				}
			}
		}

		o = XMLUtil.runXPathQuery(decodeString(1175, -23187), service, XPathConstants.NODESET);
		if (o instanceof NodeList) {
			NodeList frameworkProps = (NodeList) o;
			for (int i = 0; i < frameworkProps.getLength(); i++) {
				Node frameworkProp = frameworkProps.item(i);
				if (frameworkProp.getNodeType() == Node.ELEMENT_NODE) {
					r.setFrameworkProperty(frameworkProp.getNodeName(), frameworkProp.getTextContent());
				}
			}
		}
		
		o = XMLUtil.runXPathQuery(decodeString(1271, 17965), service, XPathConstants.NODE);
		Node itemInfo = (Node)o;
		r.setItemInfoDescription(XMLUtil.getTextContentOfChildElement(itemInfo, decodeString(1191, -18123), false));
		r.setItemInfoSummary(XMLUtil.getTextContentOfChildElement(itemInfo, decodeString(1246, 5948), false));
		r.setItemInfoAccessInformation(XMLUtil.getTextContentOfChildElement(itemInfo, decodeString(1184, -25452), false));
		r.setItemInfoThumbnailFile(XMLUtil.getTextContentOfChildElement(itemInfo, decodeString(1200, -12120), false));
		r.setItemInfoTags(XMLUtil.getTextContentOfChildElements(
				(Element)XMLUtil.runXPathQuery(decodeString(1178, 233), service, 
						XPathConstants.NODE), decodeString(1215, -1550)));
		
		return r;
	}

	public static Element toXML(Service service, Document doc) throws Exception {
		Args.checkForNull(new Object[] {service});
		Args.checkForNull(new Object[] {doc});

		Element rootEl = XMLUtil.createElement(doc, decodeString(1242, -12645), null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1161, 3397), service.getName()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1191, -18123), service.getDescription()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1251, 5323), service.getType()));
		if (service.getProvider() != null) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1262, -29367), service.getProvider()));
		}
		State state = service.getConfiguredState();
		String configuredState = (state != null ? state.toString() : null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1276, 28462), configuredState));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1164, -16849), service.getCapabilities()));
		rootEl.appendChild(XMLUtil.createElement(doc, ELEM_CLUSTER_NAME, service.getClusterName()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1213, -30236), String.valueOf(service
				.getMinInstancesPerNode())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1190, -26176), String.valueOf(service
				.getMaxInstancesPerNode())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1201, 19653), String.valueOf(service
				.getMaxInstancesPerCtxt())));
		rootEl.appendChild(XMLUtil
				.createElement(doc, decodeString(1204, -30732), String.valueOf(service.getMaxWaitTime())));
		rootEl.appendChild(XMLUtil
				.createElement(doc, decodeString(1183, -28685), String.valueOf(service.getMaxIdleTime())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1273, 13191), String.valueOf(service
				.getMaxUsageTime())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1211, -24752), String.valueOf(service
				.getMaxUploadFileSize())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1248, -19057), String.valueOf(service
				.getRecycleInterval())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1179, -10994), service.getLoadBalancingPolicy().toString()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1158, -27713), service.getIsolationLevel().toString()));
		// properties
		Element properties = XMLUtil.createElement(doc, decodeString(1181, 22270), null);
		rootEl.appendChild(properties);
		Map<String, String> serviceProperties = service.getServiceProperties();
		for (String name : serviceProperties.keySet()) {
			StringBuilder propName = new StringBuilder(name);
			propName.setCharAt(0, Character.toUpperCase(propName.charAt(0)));
			String value = serviceProperties.get(name);
			properties.appendChild(XMLUtil.createElement(doc, propName.toString(), value));
		}
		// extensions
		Element extensions = XMLUtil.createElement(doc, decodeString(1267, 8513), null);
		rootEl.appendChild(extensions);
		Map<String, Extension> e = service.getAllExtensions();
		for (String type : e.keySet()) {
			extensions.appendChild(toXML(e.get(type), doc));
		}
		// datasets
		Element datasets = XMLUtil.createElement(doc, decodeString(1167, -20100), null);
		rootEl.appendChild(datasets);
		for (String dataset : service.getAllDataSets()) {
			datasets.appendChild(XMLUtil.createElement(doc, decodeString(1263, -4443), dataset));
		}
		return rootEl;

	}

	public static Extension xmlToServiceExtension(Element extension, String parentSvcType) throws Exception {
		Args.checkForNull(new Object[] {extension});

		String extType = XMLUtil.getTextContentOfChildElement(extension, decodeString(1173, 8657), false);
		Extension r = new Extension(parentSvcType, extType);
		r.setCapabilities(XMLUtil.getTextContentOfChildElement(extension, decodeString(1254, -1186), false));
		r.setEnabled(Boolean.valueOf(XMLUtil.getTextContentOfChildElement(extension, decodeString(1152, 3227), false)));

		Object o = XMLUtil.runXPathQuery(decodeString(1156, -31744), extension, XPathConstants.NODESET);

		if (o instanceof NodeList) {
			NodeList properties = (NodeList) o;
			for (int i = 0; i < properties.getLength(); i++) {
				Node property = properties.item(i);
				if (property.getNodeType() == Node.ELEMENT_NODE) {
					StringBuilder name = new StringBuilder(property.getNodeName());
					name.setCharAt(0, Character.toLowerCase(name.charAt(0)));
					r.setExtensionProperty(name.toString(), property.getTextContent());
				}
			}
		}
		return r;
	}

	public static Element toXML(Extension extension, Document doc) throws Exception {
		Args.checkForNull(new Object[] {extension});
		Args.checkForNull(new Object[] {doc});

		Element rootEl = XMLUtil.createElement(doc, decodeString(1244, -29493), null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1247, 25107), extension.getType()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1237, 30708), String.valueOf(extension.isEnabled())));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1164, -16849), extension.getCapabilities()));

		// properties
		Element properties = XMLUtil.createElement(doc, decodeString(1198, 9206), null);
		rootEl.appendChild(properties);
		Map<String, String> extensionProperties = extension.getExtensionProperties();
		for (String name : extensionProperties.keySet()) {
			StringBuilder propName = new StringBuilder(name);
			propName.setCharAt(0, Character.toUpperCase(propName.charAt(0)));
			String value = extensionProperties.get(name);
			properties.appendChild(XMLUtil.createElement(doc, propName.toString(), value));
		}

		return rootEl;
	}

	public static ServerDirectory xmlToServerDirectory(Element sd) throws Exception {
		Args.checkForNull(new Object[] {sd});

		String type = null;
		String serverDirName = XMLUtil.getTextContentOfChildElement(sd, decodeString(1154, 14010), false);
		String physicalPath = XMLUtil.getTextContentOfChildElement(sd, decodeString(1169, 17700), false);
		type = XMLUtil.getTextContentOfChildElement(sd, decodeString(1193, -11177), false);
		String virtualPath = XMLUtil.getTextContentOfChildElement(sd, decodeString(1238, -9876), false);
		String desc = XMLUtil.getTextContentOfChildElement(sd, decodeString(1191, -18123), false);
		String cleanup = XMLUtil.getTextContentOfChildElement(sd, decodeString(1241, 27016), false);
		String maxFileAge = XMLUtil.getTextContentOfChildElement(sd, decodeString(1245, -8791), false);
		if (physicalPath == null || type == null) {
			throw new Exception(
					AgsadminLogCode.MISSING_XML_ELEMS.params(decodeString(1169, 17700), decodeString(1193, -11177)).message());
		}
		ServerDirectory r = new ServerDirectory(serverDirName, physicalPath, ServerDirectoryType.valueOf(type));
		if (desc != null) {
			r.setDescription(desc);
		}
		if (virtualPath != null) {
			r.setVirtualPath(virtualPath);
		}
		if (cleanup != null) {
			r.setCleanupMode(ServerDirectoryCleanupMode.valueOf(cleanup));
		}
		if (maxFileAge != null) {
			r.setMaxFileAge(Long.parseLong(maxFileAge));
		}
		return r;
	}

	public static Element toXML(ServerDirectory dir, Document doc) throws Exception {
		Args.checkForNull(new Object[] {dir});
		Args.checkForNull(new Object[] {doc});

		Element rootEl = XMLUtil.createElement(doc, decodeString(1159, 15882), null);
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1214, -28989), dir.getName().trim()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1176, 26428), dir.getDirectoryPath().trim()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1275, -23387), dir.getDirectoryType().toString()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1209, 4045), dir.getCleanupMode().toString()));
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1205, -9738), String.valueOf(dir.getMaxFileAge())));
		if (dir.getVirtualPath() != null) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1259, 24508), dir.getVirtualPath().trim()));
		}
		if (dir.getDescription() != null) {
			rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1253, -10567), dir.getDescription()));
		}
		return rootEl;
	}

	public static Item xmlToPackageItem(Element item) throws Exception {
		Args.checkForNull(new Object[] {item});
		
		String itemID = XMLUtil.getTextContentOfChildElement(item, decodeString(1171, 12274), false);
		String itemName = XMLUtil.getTextContentOfChildElement(item, decodeString(1236, -16412), false);
		String desc = XMLUtil.getTextContentOfChildElement(item, decodeString(1191, -18123), false);
		String date = XMLUtil.getTextContentOfChildElement(item, decodeString(1278, -26753), false);
		String commit = XMLUtil.getTextContentOfChildElement(item, decodeString(1170, -15539), false);
		String pathOnServer = XMLUtil.getTextContentOfChildElement(item, decodeString(1265, -23718), false);
		
		Item r = new Item();
		r.setItemID(itemID); 
		
		// date may be milliseconds since the epoch or a formatted date
		long dateMillis = 0L;
		try {
			dateMillis = Long.parseLong(date);
		} catch (Exception ignore) {
			SimpleDateFormat dateFmt = new SimpleDateFormat(decodeString(1195, -10019));
			try {
				dateMillis = dateFmt.parse(date).getTime();
			} catch (ParseException ignore2) {
			}
		}
		r.setDate(dateMillis); 
		
		r.setItemName(itemName); 
		r.setDescription(desc); 
		r.setCommitted(Boolean.parseBoolean(commit)); 
		r.setPathOnServer(pathOnServer); 

		return r;
	}

	public static Element toXML(Item item, Document doc) throws Exception {
		Args.checkForNull(new Object[] {item});
		Args.checkForNull(new Object[] {doc});

		Element rootEl = XMLUtil.createElement(doc, decodeString(1260, -10513), null);
		
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1266, 11288), item.getItemName())); 
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1196, 7508), item.getItemID())); 
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1172, 23506), String.valueOf(item.getDate()))); 
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1191, -18123), item.getDescription())); 
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1277, 28769), item.getPathOnServer())); 
		rootEl.appendChild(XMLUtil.createElement(doc, decodeString(1272, -27163), String.valueOf(item.isCommitted()))); 

		return rootEl;
	}

	// ------------------------------------------------------------------------
	// BEGIN obfuscated strings
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	static {
		String[] strings = new String[108];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0013';
		int offset = -1;
		boolean secondBlock = false;
		while (true) {
			// the first block uses key 83, the second block key 1
			int key = secondBlock ? 1 : 83;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			char c[] = chunk.toCharArray();
			int j = 0;
			do {
				int mask = j % 7 == 0 ? 0x54 : j % 7 == 1 ? 0x39 : j % 7 == 2 ? 0x49 : j % 7 == 3 ? 0x6 : j % 7 == 4 ? 0x6b
						: j % 7 == 5 ? 0x68 : 0x3d;
				c[j] = (char) (c[j] ^ (key ^ mask));
				j++;
			} while (j < c.length);
			strings[count++] = new String(c).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u000b';
			offset = -1;
			secondBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[108];
		ELEM_CLUSTERS = decodeString(1270, -19161);
		ELEM_CLUSTER = decodeString(1168, 4824);
		ELEM_CLUSTER_NAME = decodeString(1239, 4167);
		ELEM_MACHINE_NAMES = decodeString(1210, 25936);
		ELEM_CLUSTER_PROTOCOL = decodeString(1255, 17909);
	}

	private static String decodeString(int id, int seed) {
		int si = (id ^ 0x4bd) & 0xffff;
		if (decodedStrings[si] != null)
			return decodedStrings[si];
		char charArr[] = encodedStrings[si].toCharArray();
		int key = charArr[0] & 0xff;
		switch (key) {
		case 0:
			key = 0x60;
			break;
		case 1:
			key = 0xe7;
			break;
		case 2:
			key = 0x42;
			break;
		case 3:
			key = 0xa8;
			break;
		case 4:
			key = 0x94;
			break;
		case 5:
			key = 0x8a;
			break;
		case 6:
			key = 0x8f;
			break;
		case 7:
			key = 0xb2;
			break;
		case 8:
			key = 0xbc;
			break;
		case 9:
			key = 0x02;
			break;
		case 10:
			key = 0x32;
			break;
		case 11:
			key = 0x1d;
			break;
		case 12:
			key = 0x54;
			break;
		case 13:
			key = 0x87;
			break;
		case 14:
			key = 0xe3;
			break;
		case 15:
			key = 0xd3;
			break;
		case 16:
			key = 0x81;
			break;
		case 17:
			key = 0xe4;
			break;
		case 18:
			key = 0xa3;
			break;
		case 19:
			key = 0xf5;
			break;
		case 20:
			key = 0x31;
			break;
		case 21:
			key = 0x47;
			break;
		case 22:
			key = 0x15;
			break;
		case 23:
			key = 0x5d;
			break;
		case 24:
			key = 0x95;
			break;
		case 25:
			key = 0x89;
			break;
		case 26:
			key = 0x14;
			break;
		case 27:
			key = 0x93;
			break;
		case 28:
			key = 0x0f;
			break;
		case 29:
			key = 0xca;
			break;
		case 30:
			key = 0x1e;
			break;
		case 31:
			key = 0x43;
			break;
		case 32:
			key = 0xdd;
			break;
		case 33:
			key = 0x40;
			break;
		case 34:
			key = 0xd8;
			break;
		case 35:
			key = 0xae;
			break;
		case 36:
			key = 0xd7;
			break;
		case 37:
			key = 0x9b;
			break;
		case 38:
			key = 0x3f;
			break;
		case 39:
			key = 0xcb;
			break;
		case 40:
			key = 0x1b;
			break;
		case 41:
			key = 0x08;
			break;
		case 42:
			key = 0xb5;
			break;
		case 43:
			key = 0x1f;
			break;
		case 44:
			key = 0x9d;
			break;
		case 45:
			key = 0x90;
			break;
		case 46:
			key = 0xbf;
			break;
		case 47:
			key = 0x59;
			break;
		case 48:
			key = 0x64;
			break;
		case 49:
			key = 0xb7;
			break;
		case 50:
			key = 0x65;
			break;
		case 51:
			key = 0xf7;
			break;
		case 52:
			key = 0x53;
			break;
		case 53:
			key = 0xbe;
			break;
		case 54:
			key = 0x76;
			break;
		case 55:
			key = 0x41;
			break;
		case 56:
			key = 0x82;
			break;
		case 57:
			key = 0x92;
			break;
		case 58:
			key = 0xea;
			break;
		case 59:
			key = 0xc3;
			break;
		case 60:
			key = 0x7d;
			break;
		case 61:
			key = 0x72;
			break;
		case 62:
			key = 0x2e;
			break;
		case 63:
			key = 0xeb;
			break;
		case 64:
			key = 0x7a;
			break;
		case 65:
			key = 0x66;
			break;
		case 66:
			key = 0xed;
			break;
		case 67:
			key = 0xe5;
			break;
		case 68:
			key = 0x74;
			break;
		case 69:
			key = 0x71;
			break;
		case 70:
			key = 0xf6;
			break;
		case 71:
			key = 0x67;
			break;
		case 72:
			key = 0xf4;
			break;
		case 73:
			key = 0xdb;
			break;
		case 74:
			key = 0xf8;
			break;
		case 75:
			key = 0xe6;
			break;
		case 76:
			key = 0x45;
			break;
		case 77:
			key = 0xb8;
			break;
		case 78:
			key = 0xbd;
			break;
		case 79:
			key = 0x26;
			break;
		case 80:
			key = 0x2d;
			break;
		case 81:
			key = 0x3b;
			break;
		case 82:
			key = 0x83;
			break;
		case 83:
			key = 0xaa;
			break;
		case 84:
			key = 0x12;
			break;
		case 85:
			key = 0x91;
			break;
		case 86:
			key = 0x6e;
			break;
		case 87:
			key = 0xab;
			break;
		case 88:
			key = 0xa0;
			break;
		case 89:
			key = 0x9a;
			break;
		case 90:
			key = 0xa9;
			break;
		case 91:
			key = 0x00;
			break;
		case 92:
			key = 0x7f;
			break;
		case 93:
			key = 0xd4;
			break;
		case 94:
			key = 0xc2;
			break;
		case 95:
			key = 0x4a;
			break;
		case 96:
			key = 0x6c;
			break;
		case 97:
			key = 0x0d;
			break;
		case 98:
			key = 0x4e;
			break;
		case 99:
			key = 0xbb;
			break;
		case 100:
			key = 0xfa;
			break;
		case 101:
			key = 0xa5;
			break;
		case 102:
			key = 0x22;
			break;
		case 103:
			key = 0xc1;
			break;
		case 104:
			key = 0xc7;
			break;
		case 105:
			key = 0x1a;
			break;
		case 106:
			key = 0x24;
			break;
		case 107:
			key = 0x9f;
			break;
		case 108:
			key = 0x68;
			break;
		case 109:
			key = 0x84;
			break;
		case 110:
			key = 0x04;
			break;
		case 111:
			key = 0x21;
			break;
		case 112:
			key = 0xd9;
			break;
		case 113:
			key = 0xd5;
			break;
		case 114:
			key = 0x9c;
			break;
		case 115:
			key = 0xce;
			break;
		case 116:
			key = 0xc6;
			break;
		case 117:
			key = 0xdf;
			break;
		case 118:
			key = 0x2a;
			break;
		case 119:
			key = 0x62;
			break;
		case 120:
			key = 0xec;
			break;
		case 121:
			key = 0xcd;
			break;
		case 122:
			key = 0x97;
			break;
		case 123:
			key = 0xba;
			break;
		case 124:
			key = 0x44;
			break;
		case 125:
			key = 0xb3;
			break;
		case 126:
			key = 0xb6;
			break;
		case 127:
			key = 0x39;
			break;
		case 128:
			key = 0xd6;
			break;
		case 129:
			key = 0xc9;
			break;
		case 130:
			key = 0x46;
			break;
		case 131:
			key = 0x73;
			break;
		case 132:
			key = 0xf9;
			break;
		case 133:
			key = 0x7b;
			break;
		case 134:
			key = 0x50;
			break;
		case 135:
			key = 0xb1;
			break;
		case 136:
			key = 0x10;
			break;
		case 137:
			key = 0x70;
			break;
		case 138:
			key = 0x80;
			break;
		case 139:
			key = 0x78;
			break;
		case 140:
			key = 0xa1;
			break;
		case 141:
			key = 0xad;
			break;
		case 142:
			key = 0xa4;
			break;
		case 143:
			key = 0x33;
			break;
		case 144:
			key = 0x61;
			break;
		case 145:
			key = 0xc0;
			break;
		case 146:
			key = 0x30;
			break;
		case 147:
			key = 0x77;
			break;
		case 148:
			key = 0xdc;
			break;
		case 149:
			key = 0x35;
			break;
		case 150:
			key = 0x75;
			break;
		case 151:
			key = 0x3d;
			break;
		case 152:
			key = 0x9e;
			break;
		case 153:
			key = 0xe2;
			break;
		case 154:
			key = 0x17;
			break;
		case 155:
			key = 0x4f;
			break;
		case 156:
			key = 0x3e;
			break;
		case 157:
			key = 0xff;
			break;
		case 158:
			key = 0x36;
			break;
		case 159:
			key = 0x8e;
			break;
		case 160:
			key = 0x0e;
			break;
		case 161:
			key = 0xfd;
			break;
		case 162:
			key = 0x38;
			break;
		case 163:
			key = 0xfc;
			break;
		case 164:
			key = 0x0b;
			break;
		case 165:
			key = 0xe0;
			break;
		case 166:
			key = 0x63;
			break;
		case 167:
			key = 0x2c;
			break;
		case 168:
			key = 0x7e;
			break;
		case 169:
			key = 0xe8;
			break;
		case 170:
			key = 0x88;
			break;
		case 171:
			key = 0xc5;
			break;
		case 172:
			key = 0x6f;
			break;
		case 173:
			key = 0x0c;
			break;
		case 174:
			key = 0x69;
			break;
		case 175:
			key = 0x25;
			break;
		case 176:
			key = 0x5e;
			break;
		case 177:
			key = 0xa2;
			break;
		case 178:
			key = 0x51;
			break;
		case 179:
			key = 0xb0;
			break;
		case 180:
			key = 0x37;
			break;
		case 181:
			key = 0x1c;
			break;
		case 182:
			key = 0xc4;
			break;
		case 183:
			key = 0x3a;
			break;
		case 184:
			key = 0x49;
			break;
		case 185:
			key = 0x85;
			break;
		case 186:
			key = 0x29;
			break;
		case 187:
			key = 0x6b;
			break;
		case 188:
			key = 0xef;
			break;
		case 189:
			key = 0x16;
			break;
		case 190:
			key = 0xd0;
			break;
		case 191:
			key = 0x55;
			break;
		case 192:
			key = 0x7c;
			break;
		case 193:
			key = 0x56;
			break;
		case 194:
			key = 0x3c;
			break;
		case 195:
			key = 0x09;
			break;
		case 196:
			key = 0x5b;
			break;
		case 197:
			key = 0x2f;
			break;
		case 198:
			key = 0x79;
			break;
		case 199:
			key = 0x98;
			break;
		case 200:
			key = 0x86;
			break;
		case 201:
			key = 0xde;
			break;
		case 202:
			key = 0x8b;
			break;
		case 203:
			key = 0xf0;
			break;
		case 204:
			key = 0xa6;
			break;
		case 205:
			key = 0xda;
			break;
		case 206:
			key = 0xd1;
			break;
		case 207:
			key = 0xa7;
			break;
		case 208:
			key = 0x5c;
			break;
		case 209:
			key = 0x05;
			break;
		case 210:
			key = 0xc8;
			break;
		case 211:
			key = 0x03;
			break;
		case 212:
			key = 0x4d;
			break;
		case 213:
			key = 0x20;
			break;
		case 214:
			key = 0xf1;
			break;
		case 215:
			key = 0xfb;
			break;
		case 216:
			key = 0xac;
			break;
		case 217:
			key = 0x6a;
			break;
		case 218:
			key = 0x07;
			break;
		case 219:
			key = 0xb9;
			break;
		case 220:
			key = 0x0a;
			break;
		case 221:
			key = 0x48;
			break;
		case 222:
			key = 0xcf;
			break;
		case 223:
			key = 0xd2;
			break;
		case 224:
			key = 0x5f;
			break;
		case 225:
			key = 0xcc;
			break;
		case 226:
			key = 0xaf;
			break;
		case 227:
			key = 0xe1;
			break;
		case 228:
			key = 0x19;
			break;
		case 229:
			key = 0x27;
			break;
		case 230:
			key = 0x23;
			break;
		case 231:
			key = 0x4c;
			break;
		case 232:
			key = 0xf2;
			break;
		case 233:
			key = 0x4b;
			break;
		case 234:
			key = 0xe9;
			break;
		case 235:
			key = 0x8c;
			break;
		case 236:
			key = 0x8d;
			break;
		case 237:
			key = 0x28;
			break;
		case 238:
			key = 0x06;
			break;
		case 239:
			key = 0xee;
			break;
		case 240:
			key = 0x2b;
			break;
		case 241:
			key = 0x11;
			break;
		case 242:
			key = 0x18;
			break;
		case 243:
			key = 0x6d;
			break;
		case 244:
			key = 0x52;
			break;
		case 245:
			key = 0x34;
			break;
		case 246:
			key = 0xf3;
			break;
		case 247:
			key = 0x57;
			break;
		case 248:
			key = 0x5a;
			break;
		case 249:
			key = 0x58;
			break;
		case 250:
			key = 0x99;
			break;
		case 251:
			key = 0x96;
			break;
		case 252:
			key = 0x01;
			break;
		case 253:
			key = 0xb4;
			break;
		case 254:
			key = 0xfe;
			break;
		default:
			key = 0x13;
			break;
		}
		int fh = (seed & 0x0000ff) - key;
		if (fh < 0)
			fh += 256;
		int sh = ((seed & 0x00ffff) >>> 8) - key;
		if (sh < 0)
			sh += 256;
		for (int i = 0; i < charArr.length; i++) {
			switch (i % 2) {
			case 0:
				charArr[i] ^= fh;
				fh = ((charArr[i] ^ (fh >>> 3 | fh << 5)) & 0xff);
				break;
			default:
				charArr[i] ^= sh;
				sh = ((charArr[i] ^ (sh >>> 3 | sh << 5)) & 0xff);
			}
		}
		decodedStrings[si] = new String(charArr).intern();
		return decodedStrings[si];
	}

	// END obfuscated strings
	// ------------------------------------------------------------------------

}
