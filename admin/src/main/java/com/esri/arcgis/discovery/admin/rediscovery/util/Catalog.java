package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.impl.EmptyResponse;
import com.esri.arcgis.discovery.servicelib.impl.SOThreadClassLoader;
import com.esri.arcgis.discovery.servicelib.impl.ShutdownRequest;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.JSONUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TomcatUtil;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.server.IServiceDescription3;
import com.esri.arcgis.server.IServiceDescription3Proxy;
import com.esri.arcgis.server.IServiceDescriptionArray;
import com.esri.arcgis.server.IServiceDescriptionArrayProxy;
import com.esri.arcgis.system.AoInitialize;
import com.esri.arcgis.system.EngineInitializer;
import com.esri.arcgis.system.IDocumentVersion;
import com.esri.arcgis.system.IMemoryBlobStream2;
import com.esri.arcgis.system.IMessage;
import com.esri.arcgis.system.IPersistStream;
import com.esri.arcgis.system.IStringArray;
import com.esri.arcgis.system.IXMLSerializeData;
import com.esri.arcgis.system.MemoryBlobStream;
import com.esri.arcgis.system.StrArray;
import com.esri.arcgis.system.XMLStream;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class Catalog {
  protected String id = null;
  protected CatalogThread catalogThread = null;
  protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue();
  protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue();
  protected Logger logger = null;

  public void init(String catalogID) throws Exception
  {
	Args.checkForNull(new Object[] { catalogID });
	id = catalogID;
	logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
	CountDownLatch startLatch = new CountDownLatch(1);
	catalogThread = new CatalogThread(inQueue, outQueue, startLatch);
	catalogThread.setLogger(logger);
	catalogThread.start();

	startLatch.await();
	synchronized (outQueue) {
	  if (outQueue.peek() != null) {
		Response response = outQueue.poll();
		if (response != null) {
		  Throwable throwable = response.getException();
		  if (throwable != null) {
			logger.log(Level.SEVERE, CatalogLogCode.INTERNAL_SERVER_ERROR.params(new Object[] { throwable.getLocalizedMessage() }), throwable);
			throw new RuntimeException(throwable);
		  }
		}
	  }
	}
  }

  public String getCatalogID() {
	return id;
  }

  public Response handleRequest(Request request) throws Exception
  {
	logger.log(Level.FINE, CatalogLogCode.REQUEST_RECEIVED, new String[0]);
	if (request == null) {
	  logger.log(Level.SEVERE, CatalogLogCode.REQUEST_CANNOT_BE_NULL, new String[0]);
	  throw new Exception(CatalogLogCode.REQUEST_CANNOT_BE_NULL.message());
	}
	enqueueRequest(request);
	Response response = dequeueResponse();
	if (response.getException() != null) {
	  throw new Exception(response.getException());
	}
	logger.log(Level.FINE, CatalogLogCode.PROCESSED_REQUEST, new String[0]);
	return response;
  }

  public void cleanup()
  {
	if ((this.catalogThread != null) && (this.catalogThread.isAlive())) this.catalogThread.stopThread();
  }

  protected void enqueueRequest(Request request) {
	try {
	  this.inQueue.put(request);
	} catch (InterruptedException ie) {
	  this.logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
	}
  }

  protected Response dequeueResponse() {
	Response response = null;
	try {
	  response = this.outQueue.take();
	} catch (InterruptedException ie) {
	  this.logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
	  Thread.currentThread().interrupt();
	  response = new EmptyResponse();
	  response.setException(ie);
	}
	return response;
  }

  private class CatalogThread extends Thread
  {
	// per-position masks used when unpacking the string table
	private static final int[] PACK_MASKS = { 36, 115, 101, 88, 82, 59, 104 };

	// key selected by the first character of an encoded string
	private static final int[] KEY_TABLE = {
	  215, 107, 78, 220, 155, 142, 222, 204, 223, 167,
	  237, 5, 179, 85, 32, 133, 148, 33, 231, 166,
	  162, 88, 135, 8, 189, 81, 168, 69, 99, 229,
	  160, 73, 125, 201, 156, 140, 23, 82, 11, 59,
	  211, 244, 124, 116, 227, 12, 158, 235, 173, 132,
	  90, 65, 145, 176, 234, 245, 45, 246, 164, 89,
	  56, 91, 240, 53, 38, 71, 84, 19, 254, 249,
	  238, 74, 214, 187, 196, 64, 190, 63, 108, 86,
	  239, 241, 143, 232, 159, 34, 126, 255, 72, 100,
	  40, 2, 31, 252, 230, 174, 228, 247, 87, 21,
	  128, 147, 57, 212, 191, 55, 105, 137, 195, 197,
	  68, 217, 70, 153, 60, 131, 163, 10, 39, 242,
	  139, 58, 43, 112, 186, 194, 13, 225, 117, 152,
	  75, 111, 29, 199, 129, 3, 7, 134, 216, 16,
	  203, 157, 80, 4, 219, 183, 175, 207, 120, 198,
	  97, 161, 138, 213, 248, 253, 30, 76, 205, 123,
	  121, 6, 192, 61, 184, 149, 221, 224, 181, 66,
	  250, 208, 42, 24, 146, 141, 136, 98, 50, 28,
	  52, 178, 233, 77, 35, 236, 154, 171, 62, 202,
	  22, 118, 170, 172, 103, 177, 127, 209, 37, 26,
	  79, 151, 92, 27, 206, 185, 210, 113, 41, 251,
	  54, 182, 101, 115, 94, 9, 51, 20, 165, 48,
	  95, 188, 130, 44, 14, 0, 150, 49, 119, 226,
	  46, 25, 180, 144, 18, 67, 15, 83, 106, 200,
	  104, 114, 93, 36, 243, 96, 122, 169, 17, 1,
	  102, 218, 110, 109, 193, 47
	};

	private static final String[] ENCRYPTED_STRINGS;
	private static final String[] DECRYPTED_STRINGS;

	static {
	  String[] table = new String[53];
	  int count = 0;
	  String packed = "";
	  int packedLength = "".length();
	  char partLength = '\b';
	  int position = -1;
	  int packKey = 98;
	  boolean lastPart = false;
	  while (true) {
		position++;
		table[count++] = unpack(packed.substring(position, position + partLength), packKey);
		if ((position += partLength) < packedLength) {
		  partLength = packed.charAt(position);
		  continue;
		}
		if (lastPart) {
		  break;
		}
		packed = "";
		packedLength = "".length();
		partLength = '\u000e';
		position = -1;
		packKey = 46;
		lastPart = true;
	  }
	  ENCRYPTED_STRINGS = table;
	  DECRYPTED_STRINGS = new String[53];
	}

	protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue();

	protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue();
	private volatile boolean stopRequested = false;

	private Logger logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
	private CountDownLatch startLatch = null;
	private AdminClient adminClient = null;

	public CatalogThread(BlockingQueue<Request> inQueue, BlockingQueue<Response> outQueue, CountDownLatch startLatch)
	{
	  this.inQueue = inQueue;
	  this.outQueue = outQueue;
	  this.startLatch = startLatch;
	  setName(decrypt(-6243, -29598));
	  setDaemon(true);
	}

	@Override
	public void run()
	{
	  try {
		this.adminClient = new AdminClient();
		File dllDir = new File(PathFinder.getArcGISLibDir(false) + File.separator + decrypt(-6267, -24768));

		SOThreadClassLoader cl = new SOThreadClassLoader(new URL[] { dllDir.toURI().toURL() }, getContextClassLoader());

		setContextClassLoader(cl);
		this.logger.log(Level.FINE, CatalogLogCode.INIT_ENGINE, new String[0]);
		EngineInitializer.initializeServer(EsriProductCode.SERVER.toInt());
		this.logger.log(Level.FINE, CatalogLogCode.INIT_LICENSE, new String[0]);
		AoInitialize engineLicenseInitializer = new AoInitialize();
		engineLicenseInitializer.initialize(30);
	  }
	  catch (Throwable t)
	  {
		this.logger.log(Level.SEVERE, CatalogLogCode.CATALOG_STARTUP_FAILED, t);
		Response response = new EmptyResponse();
		response.setException(t);
		enqueueResponse(response);
		return;
	  } finally {
		this.startLatch.countDown();
	  }
	  while (!this.stopRequested) {
		try {
		  Request request = takeRequest();
		  if ((request == null) || ((request instanceof ShutdownRequest))) {
			this.logger.log(Level.FINE, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			return;
		  }
		  enqueueResponse(processRequest(request));
		} catch (AutomationException ae) {
		  String errorMessage = ae.getMessage().replaceAll(decrypt(-6247, 28004), decrypt(-6223, -7511) + Long.toHexString(ae.getCode()) + "");

		  this.logger.log(Level.SEVERE, CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST.params(new Object[] { errorMessage }), new String[0]);
		  Response errorResponse = new EmptyResponse();
		  errorResponse.setException(ae);
		  enqueueResponse(errorResponse);
		} catch (IOException ioe) {
		  this.logger.log(Level.SEVERE, CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST.params(new Object[] { ioe.getLocalizedMessage() }), ioe);
		  Response errorResponse = new EmptyResponse();
		  errorResponse.setException(ioe);
		  enqueueResponse(errorResponse);
		} catch (UnsupportedOperationException uOE) {
		  this.logger.log(Level.SEVERE, CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST.params(new Object[] { uOE.getLocalizedMessage() }), uOE);
		  Response errorResponse = new EmptyResponse();
		  errorResponse.setException(uOE);
		  enqueueResponse(errorResponse);
		} catch (RuntimeException re) {
		  this.logger.log(Level.SEVERE, CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST.params(new Object[] { re.getLocalizedMessage() }), re);
		  Response errorResponse = new EmptyResponse();
		  errorResponse.setException(re);
		  enqueueResponse(errorResponse);
		}
		catch (Exception ex) {
		  this.logger.log(Level.SEVERE, CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST.params(new Object[] { ex.getLocalizedMessage() }), ex);
		  Response errorResponse = new EmptyResponse();
		  errorResponse.setException(ex);
		  enqueueResponse(errorResponse);
		}
	  }
	}

	private Response processRequest(Request request)
	  throws AutomationException, IOException, Exception
	{
	  Response response = null;
	  if ((request instanceof BinaryRequest)) {
		response = processBinaryRequest((BinaryRequest)request);
	  } else if ((request instanceof SoapRequest)) {
		response = processSoapRequest((SoapRequest)request);
	  } else {
		throw new IOException(CatalogLogCode.UNKNOWN_REQUEST_TYPE.message());
	  }
	  return response;
	}

	private Response processSoapRequest(SoapRequest request)
	  throws AutomationException, IOException, Exception
	{
	  String xmlMsg = request.getSoapRequest();
	  this.logger.debug(decrypt(-6265, -28018));

	  XMLStream xmlStream = new XMLStream();
	  xmlStream.loadFromString(xmlMsg);

	  IMessage msgReq = new com.esri.arcgis.system.Message();
	  msgReq.readXML(xmlStream);

	  Map properties = new HashMap();
	  String jsonProperties = (String)
		request.getAllEnvProperties().get(decrypt(-6244, 21829));

	  if (jsonProperties != null) {
		JSONObject jsonObj = new JSONObject(jsonProperties);

		properties = JSONUtil.toMap(jsonObj);
	  }

	  IMessage msgRsp = dispatchMessage(
		msgReq, request.getRequestURL(), request
		.getFolderName(), request.getSecurityCredential(), properties);

	  this.logger.debug(decrypt(-6272, 8777));
	  XMLStream rspXmlStream = new XMLStream();
	  msgRsp.writeXML(rspXmlStream);

	  xmlMsg = rspXmlStream.saveToString();
	  return new SoapResponse(xmlMsg);
	}

	private Response processBinaryRequest(BinaryRequest request)
	  throws AutomationException, IOException, Exception
	{
	  byte[] binResponse = null;
	  IMessage msgRsp = null;

	  this.logger.debug(decrypt(-6213, -18089));

	  MemoryBlobStream instream = new MemoryBlobStream();

	  int pSize = request.getBinaryRequest().length;

	  ((IMemoryBlobStream2)instream).importFromMemory(request.getBinaryRequest(), pSize);

	  com.esri.arcgis.system.Message message = new com.esri.arcgis.system.Message();

	  ((IPersistStream)message).load(instream);

	  Map properties = new HashMap();
	  String jsonProperties = (String)
		request.getAllEnvProperties().get(decrypt(-6245, 18935));

	  if (jsonProperties != null) {
		JSONObject jsonObj = new JSONObject(jsonProperties);

		properties = JSONUtil.toMap(jsonObj);
	  }

	  msgRsp = dispatchMessage(
		message, request.getRequestURL(), request
		.getFolderName(), request.getSecurityCredential(), properties);

	  MemoryBlobStream outStream = new MemoryBlobStream();

	  this.logger.debug(decrypt(-6259, -16617));
	  ((IDocumentVersion)outStream).setDocumentVersion(10);
	  ((IPersistStream)msgRsp).save(outStream, -1);

	  byte[][] memory = new byte[1][];
	  int[] size = new int[1];
	  ((IMemoryBlobStream2)outStream).getMemory(memory, size);
	  binResponse = memory[0];
	  return new BinaryResponse(binResponse);
	}

	private IMessage dispatchMessage(IMessage msgReq, String requestURL, String folderName, SecurityCredential credential, Map<String, String> properties)
	  throws AutomationException, IOException, Exception
	{
	  IMessage msgRsp = null;

	  if (msgReq == null)
		throw new NullPointerException(CatalogLogCode.INPUT_MESSAGE_MUST_NOT_BE_NULL.message());
	  String msgName = msgReq.getName();
	  if (msgName.equalsIgnoreCase(decrypt(-6241, -27656))) {
		msgRsp = buildFolderServicesMessage(msgReq, requestURL, folderName, credential, properties);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6253, -26792))) {
		msgRsp = buildServiceDescriptionsMessage(msgReq, requestURL, folderName, credential, properties);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6224, 32527))) {
		msgRsp = buildFolderNamesMessage(msgReq, folderName, credential);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6260, 3020))) {
		msgRsp = buildMessageVersionMessage(msgReq);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6266, 14527))) {
		msgRsp = buildMessageFormatMessage(msgReq);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6248, 7073))) {
		msgRsp = buildTokenServiceMessage(msgReq, requestURL);
	  }
	  else if (msgName.equalsIgnoreCase(decrypt(-6211, 30178))) {
		msgRsp = buildTokenRequiredMessage(msgReq);
	  }
	  else {
		throw new UnsupportedOperationException(CatalogLogCode.UNKNOWN_REQUEST_TYPE.params(new Object[] { msgName }).message());
	  }
	  return msgRsp;
	}

	private IMessage buildTokenRequiredMessage(IMessage msgReq)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6271, 5474));
	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }

	  boolean tokenRequired = this.adminClient.isTokenRequired();

	  msgRsp.setName(decrypt(-6269, -23475));
	  msgRsp.getParameters().addBoolean(decrypt(-6237, 7682), tokenRequired);

	  return msgRsp;
	}

	private IMessage buildTokenServiceMessage(IMessage msgReq, String requestURL)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6216, 6344));
	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  String tokenService = "";

	  String rservURL = requestURL.replace(decrypt(-6249, -1145), "");
	  String arcgisService = this.adminClient.getTokenServiceURL();
	  if ((arcgisService == null) || (arcgisService.equals("")))
	  {
		tokenService = "";
	  } else {
		tokenService = rservURL + arcgisService;
		if (TomcatUtil.isSSLEnabled(PathFinder.getWebServerHomeDir(false)) > 0) {
		  tokenService = TomcatUtil.convertToHttpsURL(tokenService);
		}
	  }

	  msgRsp.setName(decrypt(-6214, 24606));

	  msgRsp.getParameters().addString(decrypt(-6257, -26972), tokenService);

	  return msgRsp;
	}

	private IMessage buildMessageFormatMessage(IMessage msgReq)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6268, -14565));
	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  String messageFormat = this.adminClient.getMessageFormat();

	  if (messageFormat == null) {
		return msgRsp;
	  }
	  msgRsp.setName(decrypt(-6254, 32767));

	  msgRsp.getParameters().addString(decrypt(-6210, 23238), messageFormat);

	  return msgRsp;
	}

	private IMessage buildMessageVersionMessage(IMessage msgReq)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6261, 6936));
	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  String messageVersionSupported = this.adminClient.getMessageVersion();

	  if (messageVersionSupported == null) {
		return msgRsp;
	  }
	  msgRsp.setName(decrypt(-6255, 21571));

	  msgRsp.getParameters().addString(decrypt(-6236, -24971), messageVersionSupported);

	  return msgRsp;
	}

	private IMessage buildFolderNamesMessage(IMessage msgReq, String folderName, SecurityCredential credential)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6262, -20450));
	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  String[] folders = new String[0];
	  // folder names are only listed for the root folder
	  if (isNullOrEmpty(folderName))
	  {
		if (credential != null)
		{
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
			folders = this.adminClient.getFolderNames();
		  }
		  else
		  {
			folders = this.adminClient.getFolderNames(credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		}
		else {
		  folders = this.adminClient.getFolderNames(null, null);
		}
	  }

	  IStringArray strArray = new StrArray();
	  if (folders != null) {
		for (String folder : folders) {
		  if (!isNullOrEmpty(folder)) {
			strArray.add(folder);
		  }
		}
	  }
	  msgRsp.setName(decrypt(-6258, 10518));

	  msgRsp.getParameters().addObject(decrypt(-6219, 6341), strArray);

	  return msgRsp;
	}

	private IMessage buildServiceDescriptionsMessage(IMessage msgReq, String requestURL, String folderName, SecurityCredential credential, Map<String, String> properties)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6264, 1662));
	  IServiceDescriptionArray serviceDescs = new IServiceDescriptionArrayProxy(decrypt(-6234, 28459), decrypt(-6209, -4644), null);

	  String serviceName = null;
	  IXMLSerializeData params = msgReq.getParameters();
	  int index = params.find(decrypt(-6233, 25265));
	  if (index >= 0) serviceName = params.getString(index);

	  if ((!isNullOrEmpty(folderName)) && (((serviceName != null) && (folderName.equalsIgnoreCase(serviceName))) || (serviceName == null)))
	  {
		if (credential != null)
		{
		  ServiceCfg[] svcCfgs;
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
			svcCfgs = this.adminClient.getServiceCfgsInFederatedMode(folderName, Privilege.ACCESS, properties);
		  } else {
			svcCfgs = this.adminClient.getServiceCfgs(folderName, credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		  serviceDescs = appendServiceDescriptions(null, svcCfgs, 
			requestURL, serviceDescs);
		} else {
		  serviceDescs = appendServiceDescriptions(null, 
			this.adminClient.getServiceCfgs(folderName, null, null), 
			requestURL, serviceDescs);
		}
	  } else if ((isNullOrEmpty(folderName)) && (serviceName == null)) {
		if (credential != null)
		{
		  ServiceCfg[] svcCfgs;
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
			svcCfgs = this.adminClient.getServiceCfgsInFederatedMode("", Privilege.ACCESS, properties);
		  } else {
			svcCfgs = this.adminClient.getServiceCfgs("", credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		  serviceDescs = appendServiceDescriptions(null, svcCfgs, 
			requestURL, serviceDescs);
		} else {
		  serviceDescs = appendServiceDescriptions(null, 
			this.adminClient.getServiceCfgs("", null, null), requestURL, 
			serviceDescs);
		}
		if (credential != null) {
		  List folderRoles = splitFolderRoles(credential.getRoles());
		  String[] folders = this.adminClient.getFolderNames(credential.getUsername(), folderRoles);
		  for (String folder : folders)
		  {
			ServiceCfg[] svcCfgs;
			if (SiteManager.getInstance().getSecurityManager().isFederatedServer())
			  svcCfgs = this.adminClient.getServiceCfgsInFederatedMode(folder, Privilege.ACCESS, properties);
			else {
			  svcCfgs = this.adminClient.getServiceCfgs(folder, credential.getUsername(), folderRoles);
			}

			appendServiceDescriptions(folder, svcCfgs, 
			  requestURL, serviceDescs);
		  }
		} else {
		  String[] folders = this.adminClient.getFolderNames(null, null);
		  for (String folder : folders)
			appendServiceDescriptions(folder, 
			  this.adminClient.getServiceCfgs(folder, null, null), 
			  requestURL, serviceDescs);
		}
	  }
	  else if ((isNullOrEmpty(folderName)) && (serviceName != null))
	  {
		if (credential != null)
		{
		  ServiceCfg[] svcCfgs;
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer())
			svcCfgs = this.adminClient.getServiceCfgsInFederatedMode(serviceName, Privilege.ACCESS, properties);
		  else {
			svcCfgs = this.adminClient.getServiceCfgs(serviceName, credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		  serviceDescs = appendServiceDescriptions(
			serviceName, svcCfgs, requestURL, null);
		} else {
		  serviceDescs = appendServiceDescriptions(serviceName, 
			this.adminClient.getServiceCfgs(serviceName, null, null), 
			requestURL, null);
		}
	  }

	  IMessage msgRsp = new com.esri.arcgis.system.Message();
	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  msgRsp.setName(decrypt(-6212, 10271));

	  msgRsp.getParameters().addObject(decrypt(-6220, 19075), serviceDescs);

	  return msgRsp;
	}

	private IMessage buildFolderServicesMessage(IMessage msgReq, String requestURL, String folderName, SecurityCredential credential, Map<String, String> properties)
	  throws Exception
	{
	  this.logger.debug(decrypt(-6270, -12879));
	  IServiceDescriptionArray serviceDescs = new IServiceDescriptionArrayProxy(decrypt(-6222, 27500), decrypt(-6263, 9015), null);

	  IMessage msgRsp = new com.esri.arcgis.system.Message();

	  if (msgReq.getNamespaceURI() != null) {
		msgRsp.setNamespaceURI(msgReq.getNamespaceURI());
	  }
	  if (!isNullOrEmpty(folderName))
	  {
		if (credential != null)
		{
		  ServiceCfg[] svcCfgs;
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
			svcCfgs = this.adminClient.getServiceCfgsInFederatedMode(folderName, Privilege.ACCESS, properties);
		  } else {
			svcCfgs = this.adminClient.getServiceCfgs(folderName, credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		  serviceDescs = appendServiceDescriptions(null, svcCfgs, 
			requestURL, null);
		} else {
		  serviceDescs = appendServiceDescriptions(null, 
			this.adminClient.getServiceCfgs(folderName, null, null), 
			requestURL, null);
		}
	  }
	  else {
		if (credential != null)
		{
		  ServiceCfg[] svcCfgs;
		  if (SiteManager.getInstance().getSecurityManager().isFederatedServer())
			svcCfgs = this.adminClient.getServiceCfgsInFederatedMode("", Privilege.ACCESS, properties);
		  else {
			svcCfgs = this.adminClient.getServiceCfgs("", credential.getUsername(), 
			  splitFolderRoles(credential.getRoles()));
		  }
		  serviceDescs = appendServiceDescriptions(null, svcCfgs, 
			requestURL, serviceDescs);
		} else {
		  serviceDescs = appendServiceDescriptions(null, 
			this.adminClient.getServiceCfgs("", null, null), requestURL, 
			serviceDescs);
		}
		if (credential != null) {
		  List folderRoles = splitFolderRoles(credential.getRoles());
		  String[] folders = this.adminClient.getFolderNames(credential.getUsername(), folderRoles);
		  for (String folder : folders)
		  {
			ServiceCfg[] svcCfgs;
			if (SiteManager.getInstance().getSecurityManager().isFederatedServer())
			  svcCfgs = this.adminClient.getServiceCfgsInFederatedMode(folder, Privilege.ACCESS, properties);
			else {
			  svcCfgs = this.adminClient.getServiceCfgs(folder, credential.getUsername(), folderRoles);
			}

			appendServiceDescriptions(folder, svcCfgs, 
			  requestURL, serviceDescs);
		  }
		} else {
		  String[] folders = this.adminClient.getFolderNames(null, null);
		  for (String folder : folders)
			appendServiceDescriptions(folder, 
			  this.adminClient.getServiceCfgs(folder, null, null), 
			  requestURL, serviceDescs);
		}
	  }
	  msgRsp.setName(decrypt(-6256, 18520));

	  msgRsp.getParameters().addObject(decrypt(-6235, 6710), serviceDescs);

	  return msgRsp;
	}

	private IServiceDescriptionArray appendServiceDescriptions(String folderName, ServiceCfg[] svcCfgs, String requestURL, IServiceDescriptionArray services)
	  throws Exception
	{
	  if (services == null) {
		services = new IServiceDescriptionArrayProxy(decrypt(-6234, 28459), decrypt(-6209, -4644), null);
	  }

	  if (svcCfgs != null) {
		for (ServiceCfg svcCfg : svcCfgs)
		{
		  // only started, non-deprecated services are listed
		  if ((svcCfg.getConfiguredState() != com.esri.arcgis.discovery.admin.State.STARTED) || (svcCfg.isDeprecated())) continue;
		  IServiceDescription3 svcDesc = new IServiceDescription3Proxy(decrypt(-6251, -29032), decrypt(-6221, -14478), null);

		  if (svcCfg.getName() != null) {
			String serviceName = svcCfg.getName();
			if (!isNullOrEmpty(folderName))
			  serviceName = folderName + "" + serviceName;
			svcDesc.setName(serviceName);
		  }
		  if (svcCfg.getType() != null) {
			svcDesc.setType(svcCfg.getType().toString());
		  }
		  if (svcCfg.getDescription() != null) {
			svcDesc.setDescription(svcCfg.getDescription());
		  }
		  if (svcCfg.getCapabilities() != null) {
			svcDesc.setCapabilities(svcCfg.getCapabilities());
		  }
		  String serviceURL = requestURL + "";
		  if (!isNullOrEmpty(folderName))
			serviceURL = serviceURL + folderName + "";
		  serviceURL = serviceURL + svcCfg.getName() + "" + svcCfg.getType();

		  svcDesc.setURL(serviceURL);
		  services.add(svcDesc);
		  Map extensions = svcCfg.getAllExtensions();
		  for (String extName : (Set<String>) extensions.keySet()) {
			Extension ext = (Extension)extensions.get(extName);
			if (!ext.isEnabled()) continue;

			IServiceDescription3 extDesc = new IServiceDescription3Proxy(decrypt(-6217, -15464), decrypt(-6252, 16442), null);

			if (svcCfg.getName() != null) {
			  String serviceName = svcCfg.getName();
			  if (!isNullOrEmpty(folderName))
				serviceName = folderName + "" + serviceName;
			  extDesc.setName(serviceName);
			}

			extDesc.setType(extName);
			extDesc.setParentType(svcCfg.getType());
			if (svcCfg.getDescription() != null) {
			  extDesc.setDescription(svcCfg.getDescription());
			}
			if (ext.getCapabilities() != null) {
			  extDesc.setCapabilities(ext.getCapabilities());
			}
			extDesc.setURL(serviceURL + "" + extName);
			services.add(extDesc);
		  }
		}
	  }
	  return services;
	}

	public void stopThread()
	{
	  this.stopRequested = true;
	  interrupt();
	  this.logger.debug(decrypt(-6215, 24052));
	}

	public void setLogger(Logger logger) {
	  this.logger = logger;
	}

	private boolean isNullOrEmpty(String str) {
	  return (str == null) || (str.equals(""));
	}

	private void enqueueResponse(Response response) {
	  try {
		this.outQueue.put(response);
	  } catch (InterruptedException e) {
		this.logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
	  }
	}

	private Request takeRequest() {
	  Request request = null;
	  try {
		request = this.inQueue.take();
	  } catch (InterruptedException e) {
		this.logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
	  }
	  return request;
	}

	private List<String> splitFolderRoles(String foldersAndRoles) {
	  List folderRoleList = new ArrayList();

	  if (foldersAndRoles == null) {
		return folderRoleList;
	  }
	  String[] foldersAndRolesArray = foldersAndRoles.split("");
	  for (String folderRole : foldersAndRolesArray)
	  {
		if (!folderRole.equals(""))
		{
		  folderRoleList.add(folderRole.trim());
		}
	  }
	  return folderRoleList;
	}

	// unmasks one entry of the packed string table
	private static String unpack(String part, int packKey) {
	  char[] chars = part.toCharArray();
	  int position = 0;
	  do {
		chars[position] = (char) (chars[position] ^ (packKey ^ PACK_MASKS[position % 7]));
		position++;
	  } while (position < chars.length);
	  return new String(chars).intern();
	}

	// decodes a string of the table on first use and caches it
	private static String decrypt(int id, int seed) {
	  int index = (id ^ 0xffffe797) & 0xffff;
	  if (DECRYPTED_STRINGS[index] == null) {
		char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
		int base = KEY_TABLE[chars[0] & 0xff];
		int evenKey = (seed & 0xff) - base;
		if (evenKey < 0) {
		  evenKey += 256;
		}
		int oddKey = ((seed & 0xffff) >>> 8) - base;
		if (oddKey < 0) {
		  oddKey += 256;
		}
		for (int position = 0; position < chars.length; position++) {
		  if (position % 2 == 0) {
			chars[position] = (char) (chars[position] ^ evenKey);
			evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
		  } else {
			chars[position] = (char) (chars[position] ^ oddKey);
			oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
		  }
		}
		DECRYPTED_STRINGS[index] = new String(chars).intern();
	  }
	  return DECRYPTED_STRINGS[index];
	}
  }
}
