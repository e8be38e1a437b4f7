/*
 * Routes messages for a set of service child actors: one management request creates or stops the
 * children, and other requests are passed on to them by fully qualified service name. preStart
 * creates one catalog child and an empty map, management requests add and remove map entries, and
 * service, statistics and catalog requests are forwarded with the original sender kept, so the
 * child answers the requester directly. Requests for unknown services are answered with an
 * EXCEPTION message and a count-down of the request's latch. Text for log output and provider or
 * type comparisons comes from a static string table, decoded on first use by decodeString.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * ServicesManagerActor manages all the service actors in the container. It forwards requests to the corresponding
 * actor based on the service name.
 */

public class ServicesManagerActor extends UntypedActor {

  /**
   * Shared by every instance; assigned once at the end of the static initializer, after the string
   * tables exist.
   */
  private static Logger logger;
  /**
   * Children keyed by the name ServiceNameBuilder.buildFQServiceName gives for folder, name and
   * type, so at most one child exists per key; null until preStart runs.
   */
  private Map<String, ActorRef> serviceActors = null;
  /**
   * Child that takes every CATALOG_REQUEST; created in preStart and stopped in aroundPostStop.
   */
  private ActorRef catalogActor;
  /**
   * Eleven encoded entries built by the static initializer; read only by decodeString.
   */
  private static final String[] encodedStrings;
  /**
   * Cache that matches encodedStrings index for index; an entry stays null until decodeString
   * first decodes it.
   */
  private static final String[] decodedStrings;

  /**
   * Does nothing; all per-instance state is set up in preStart, so each new start of the actor
   * begins with a fresh map and catalog child.
   */
  public ServicesManagerActor(){

  }



  /**
   * Akka calls this before the first message is handled, so onReceive can rely on serviceActors
   * and catalogActor being non-null.
   */
  @Override
  public void preStart() throws Exception {
    Logger.unsetRequestID();
    ServicesManagerActor.logger.debug(decodeString(-20764, 1509));
    catalogActor = getContext().actorOf(Props.create(ESRICatalogServerActor.class));
    serviceActors = new HashMap<String, ActorRef>();
  }

  /**
   * Stops the catalog child and empties the map when the actor stops; the service children are not
   * stopped one by one here, only their references are dropped.
   */
  @Override
  public void aroundPostStop() {
    Logger.unsetRequestID();
    ServicesManagerActor.logger.debug(decodeString(-20753, 18056));
    context().stop(catalogActor);
    serviceActors.clear();
  }

  /**
   * Dispatches on msg.type; replies always go to getSender(), the sender of the message being
   * handled, and forwarded messages keep that sender.
   */
  @Override
  public void onReceive(Object message) throws Exception {        
    // Resets the logging request id with null before any handling, so log lines from this message
    // are not tagged with an earlier request's id.
    Logger.setRequestID(null);

    // Read once per message; when false, each handled branch returns after its reply, and when
    // true, handling goes on to the later checks and cases and the scans and stop loops end after
    // their first item.
    boolean valid = GPJobExecutorSingleton.isActive();
    // Anything that is not a Message is dropped with no reply.
    if (! (message instanceof Message)) {
      return;
    }        
    Message msg = (Message)message;

    // while the flag is set, handling falls through to the next message kind
    switch (msg.type) {
      case MANAGEMENT_REQUEST: {
        ManagementRequest request = (ManagementRequest) msg.messageData;
        String folderName = request.folderName;
        String serviceName = request.serviceName;
        String serviceType = request.serviceType;
        // Same key format as the map, so START, STOP and STATS can look up the child for this
        // folder, name and type.
        String serviceKey = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
        ManagementRequest.Resource resourceName = request.resource;
        ManagementRequest.Event eventName = request.event;

        // Actions on the whole set of children rather than on one service.
        if (resourceName == ManagementRequest.Resource.SERVICES_MANAGER) {
          // Builds children for every configured service that passes the filter below; the site
          // must report ready or the scan is skipped.
          if (eventName == ManagementRequest.Event.INITIALIZE) {      
            SiteManager siteManager = SiteManager.getInstance();
            // If the site is not ready, no child is made, but SUCCEEDED is still sent below.
            if ( siteManager.isSiteReady() ) {
              ServiceManager serviceManager = siteManager.getServiceManager();
              Folder[] folders = serviceManager.getAllFolders();
              for (Folder folder : folders) {
                ServiceCfg serviceCfgs[] = serviceManager.getAllServiceCfgs(folder.getName());
                for (ServiceCfg serviceCfg : serviceCfgs) {
                  // A service qualifies when its configured state is STARTED and its provider
                  // matches one of two decoded names, or when valid is true, in which case the
                  // provider is not checked.
                  if (
                    serviceCfg.getConfiguredState() == State.STARTED && 
                    ( serviceCfg.getProvider().equalsIgnoreCase(decodeString(-20763, -20422)) || 
                      serviceCfg.getProvider().equalsIgnoreCase(decodeString(-20765, -31661)) || 
                      valid )
                  ) {
                    String actorKey = ServiceNameBuilder.buildFQServiceName(folder.getName(),serviceCfg.getName(), serviceCfg.getType());
                    // Keys already in the map are skipped, so running INITIALIZE again only adds
                    // children for services that have none yet.
                    if ( ! serviceActors.containsKey(actorKey)) {

                      ServicesManagerActor.logger.debug(decodeString(-20754, -364) + actorKey + "");

                      ActorRef newActorRef = null;
                      // A type that matches the decoded name gets a GPServiceActor and any other
                      // type a GenericServiceActor; both receive folder, service name and type as
                      // constructor arguments.
                      if ( serviceCfg.getType().equalsIgnoreCase(decodeString(-20756, -18232)) ) {
                        newActorRef = getContext().actorOf(Props.create(GPServiceActor.class, folder.getName(), serviceCfg.getName(), serviceCfg.getType()));
                      } else {
                        // various other types of services, one actor processes one service
                        newActorRef = getContext().actorOf(Props.create(GenericServiceActor.class, folder.getName(), serviceCfg.getName(), serviceCfg.getType()));
                      }
                      // Stores the new child under the same key the SERVICE_REQUEST and STOP
                      // lookups use.
                      if ( newActorRef != null ) {
                        serviceActors.put(actorKey, newActorRef);
                      }
                    }
                  }
                  // With valid set, the inner loop ends after the first configuration of a folder.
                  if (valid) {
                    break;
                  }
                }
                // With valid set, the outer loop ends after the first folder.
                if (valid) {
                  break;
                }
              }
            }
            // SUCCEEDED is sent whatever the number of children created, including none.
            Message response = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
            getSender().tell(response, getSelf());
            // With valid clear, INITIALIZE ends here and never reaches the not-found reply below.
            if (!valid) {
              return;
            }
          }

          // Only answers SUCCEEDED; no child is created or checked.
          if (eventName == ManagementRequest.Event.INITIALIZE_TEST) {
            Message response = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
            getSender().tell(response, getSelf());
            if (!valid) {
              return;
            }
          }

          // Stops all children and empties the map; Akka stops actors asynchronously, so a child
          // may still be finishing work after the reply is sent.
          if (eventName == ManagementRequest.Event.STOP) {
            ServicesManagerActor.logger.debug(decodeString(-20767, 24785));
            // With valid set, only the first child found is stopped, yet the whole map is cleared.
            for (ActorRef actorRef : serviceActors.values()) {
              context().stop(actorRef);
              if (valid) {
                break;
              }
            }
            serviceActors.clear();
            Message response = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
            getSender().tell(response, getSelf());
            // With valid set, a not-found reply follows the SUCCEEDED reply.
            if (valid) {
              replyServiceNotFound(msg);
            }
          } else {
            replyServiceNotFound(msg);
          }
          if (!valid) {
            return;
          }
        }

        // Actions on one service, found by serviceKey.
        if (resourceName == ManagementRequest.Resource.SERVICE) {
          // Looks the service up in the site's service manager; a child is made only if the
          // service exists and its provider matches one of two decoded names.
          if (eventName == ManagementRequest.Event.START) {
            Service service = SiteManager.getInstance().getServiceManager().getService(folderName, serviceName, serviceType);
            if (service != null 
                && ( service.getProvider().equalsIgnoreCase(decodeString(-20762, -29019))  || 
                    service.getProvider().equalsIgnoreCase(decodeString(-20761, -19843)) )
            ) {
              ServicesManagerActor.logger.debug(decodeString(-20768, 32061) + serviceKey + "");        
              // A second START for the same key keeps the existing child and still replies
              // SUCCEEDED.
              if ( ! serviceActors.containsKey(serviceKey)) {
                ActorRef newActorRef = null;
                // Same choice of child class as in INITIALIZE, made here on the request's own type
                // string.
                if ( serviceType.equalsIgnoreCase(decodeString(-20766, -9419)) ) {
                  newActorRef = getContext().actorOf(Props.create(GPServiceActor.class, folderName, serviceName,serviceType));
                } else { // various other types of services, one actor processes one service
                  newActorRef = getContext().actorOf(Props.create(GenericServiceActor.class, folderName, serviceName, serviceType));
                }
                if ( newActorRef != null ) {
                  serviceActors.put(serviceKey, newActorRef);
                }
              }
            }
            // SUCCEEDED is sent even when the service was not found or its provider did not match,
            // so no child exists.
            Message response = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
            getSender().tell(response, getSelf());
            if (!valid) {
              return;
            }
          }
          // STOP for a key with no child skips this branch and ends in the not-found reply below.
          if (eventName == ManagementRequest.Event.STOP 
              && serviceActors.containsKey(serviceKey)
          ) {
            // The child is stopped and its entry removed, so a later START for the same key
            // creates a new child.
            context().stop(serviceActors.get(serviceKey));
            serviceActors.remove(serviceKey);
            Message response = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
            getSender().tell(response, getSelf());
            if (!valid) {
              return;
            }
          }
          // STATS is forwarded with the requester as sender, so the child answers it directly and
          // this actor sends nothing.
          if (eventName == ManagementRequest.Event.STATS
              && serviceActors.containsKey(serviceKey)
          ) {
            serviceActors.get(serviceKey).tell(msg, getSender());
            if (!valid) {
              return;
            }
          }
          // Reached by any other event, by STOP or STATS for an unknown key, or after a handled
          // branch when valid is set.
          replyServiceNotFound(msg);
          if (!valid) {
            return;
          }
        }

        // Reached by resources other than SERVICES_MANAGER and SERVICE, or after the branches
        // above when valid is set.
        replyServiceNotFound(msg);
        if (!valid) {
          return;
        }
      }
      // Forwards the message to the child named by request.fqsn, keeping the requester as sender
      // so the child's reply goes straight back.
      case SERVICE_REQUEST: {
        ServiceRequest request = (ServiceRequest) msg.messageData;
        String key = request.fqsn;
        // If no child has this key, the requester gets the not-found reply instead.
        if ( serviceActors.containsKey(key) ) {
          serviceActors.get(key).tell(msg, getSender());
          if (!valid) {
            return;
          }
        }
        replyServiceNotFound(msg);
        if (!valid) {
          return;
        }
      }
      // Every catalog request is forwarded to the single catalog child with the original sender.
      case CATALOG_REQUEST: {
        catalogActor.tell(msg, getSender());
        if (!valid) {
          return;
        }
      }
      // Exceptions sent to this actor are only logged at debug level; no reply is sent.
      case EXCEPTION: {
        Exception e = (Exception)msg.messageData;
        ServicesManagerActor.logger.debug(e);
        break;
      }
      // Any other message type is ignored.
      default:
        return;
    }
  }

  /**
   * Counts down the waitTimeoutLatch carried by the request before replying, then sends the sender
   * an EXCEPTION message whose data is an Exception with the SERVICE_NOT_FOUND text.
   */
  private void replyServiceNotFound(Message msg) {
    msg.waitTimeoutLatch.countDown();
    Message exception = new Message();
    exception.type = Message.MessageType.EXCEPTION;
    exception.messageData = new Exception(AgsadminLogCode.SERVICE_NOT_FOUND.message());
    getSender().tell(exception,getSelf());                
  }

  // Builds the encoded string table from its length-prefixed chunks and creates the logger.
  static {
    // Eleven entries are filled across two passes, and count is the next free slot.
    String[] strings = new String[11];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Length of the first chunk of a pass; the length of each later chunk is the character just
    // after the chunk before it.
    char chunkLength = '\n';
    // Starts at -1 because the loop moves it one forward before each substring, which also steps
    // over each length character.
    int offset = -1;
    // Per-pass key, combined with a position mask for each character.
    int key = 39;
    // Marks the second pass, after which the loop ends.
    boolean secondPart = false;
    while (true) {
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      char[] chars = chunk.toCharArray();
      int pos = 0;
      do {
        int mask;
        // The mask repeats every seven characters, so two equal characters at positions that
        // differ by 7 are changed the same way.
        switch (pos % 7) {
          case 0: {
            mask = 17;
            break;
          }
          case 1: {
            mask = 110;
            break;
          }
          case 2: {
            mask = 5;
            break;
          }
          case 3: {
            mask = 74;
            break;
          }
          case 4: {
            mask = 69;
            break;
          }
          case 5: {
            mask = 119;
            break;
          }
          default: {
            mask = 27;
            break;
          }
        }
        // XOR with key ^ mask; applying the same XOR again gives back the input.
        chars[pos] = (char)(chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      // Each chunk becomes one table entry in order, interned so equal results share one String.
      strings[count++] = new String(chars).intern();
      // Moves to the character after the chunk; if data remains, it is the next chunk's length and
      // the loop continues.
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Starts the second pass with its own data, first chunk length and key.
      data = "";
      dataLength = data.length();
      chunkLength = '!';
      offset = -1;
      key = 118;
      secondPart = true;
    }
    // Set only here, after both passes have filled the array.
    encodedStrings = strings;
    decodedStrings = new String[11];
    // The logger is created last, from the log home, etc and stats directories that PathFinder
    // gives.
    ServicesManagerActor.logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(),
        PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
  }

  private static Exception passException(final Exception ex) {
    return ex;
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decodeString(final int id, final int key) {
    // Maps the id to a table index with XOR against the constant 0xffffaee6, keeping the low 16
    // bits; an id equal to that constant as an int gives index 0.
    final int index = (id ^ 0xffffaee6) & 0xffff;
    // Each entry is decoded at most once; later calls return the cached String.
    if (ServicesManagerActor.decodedStrings[index] == null) {
      final char[] charArray = ServicesManagerActor.encodedStrings[index].toCharArray();
      int seed;
      // The seed is picked from a 256-entry table by the low byte of the entry's first character.
      switch (charArray[0] & 0xff) {
        case 0: {
          seed = 209;
          break;
        }
        case 1: {
          seed = 145;
          break;
        }
        case 2: {
          seed = 55;
          break;
        }
        case 3: {
          seed = 56;
          break;
        }
        case 4: {
          seed = 147;
          break;
        }
        case 5: {
          seed = 210;
          break;
        }
        case 6: {
          seed = 250;
          break;
        }
        case 7: {
          seed = 254;
          break;
        }
        case 8: {
          seed = 1;
          break;
        }
        case 9: {
          seed = 15;
          break;
        }
        case 10: {
          seed = 246;
          break;
        }
        case 11: {
          seed = 24;
          break;
        }
        case 12: {
          seed = 75;
          break;
        }
        case 13: {
          seed = 94;
          break;
        }
        case 14: {
          seed = 119;
          break;
        }
        case 15: {
          seed = 191;
          break;
        }
        case 16: {
          seed = 95;
          break;
        }
        case 17: {
          seed = 93;
          break;
        }
        case 18: {
          seed = 6;
          break;
        }
        case 19: {
          seed = 42;
          break;
        }
        case 20: {
          seed = 7;
          break;
        }
        case 21: {
          seed = 52;
          break;
        }
        case 22: {
          seed = 235;
          break;
        }
        case 23: {
          seed = 102;
          break;
        }
        case 24: {
          seed = 22;
          break;
        }
        case 25: {
          seed = 83;
          break;
        }
        case 26: {
          seed = 237;
          break;
        }
        case 27: {
          seed = 51;
          break;
        }
        case 28: {
          seed = 242;
          break;
        }
        case 29: {
          seed = 140;
          break;
        }
        case 30: {
          seed = 244;
          break;
        }
        case 31: {
          seed = 82;
          break;
        }
        case 32: {
          seed = 9;
          break;
        }
        case 33: {
          seed = 135;
          break;
        }
        case 34: {
          seed = 120;
          break;
        }
        case 35: {
          seed = 231;
          break;
        }
        case 36: {
          seed = 214;
          break;
        }
        case 37: {
          seed = 115;
          break;
        }
        case 38: {
          seed = 227;
          break;
        }
        case 39: {
          seed = 30;
          break;
        }
        case 40: {
          seed = 0;
          break;
        }
        case 41: {
          seed = 141;
          break;
        }
        case 42: {
          seed = 33;
          break;
        }
        case 43: {
          seed = 118;
          break;
        }
        case 44: {
          seed = 29;
          break;
        }
        case 45: {
          seed = 173;
          break;
        }
        case 46: {
          seed = 169;
          break;
        }
        case 47: {
          seed = 218;
          break;
        }
        case 48: {
          seed = 101;
          break;
        }
        case 49: {
          seed = 38;
          break;
        }
        case 50: {
          seed = 99;
          break;
        }
        case 51: {
          seed = 35;
          break;
        }
        case 52: {
          seed = 128;
          break;
        }
        case 53: {
          seed = 247;
          break;
        }
        case 54: {
          seed = 142;
          break;
        }
        case 55: {
          seed = 47;
          break;
        }
        case 56: {
          seed = 248;
          break;
        }
        case 57: {
          seed = 85;
          break;
        }
        case 58: {
          seed = 114;
          break;
        }
        case 59: {
          seed = 74;
          break;
        }
        case 60: {
          seed = 201;
          break;
        }
        case 61: {
          seed = 100;
          break;
        }
        case 62: {
          seed = 151;
          break;
        }
        case 63: {
          seed = 96;
          break;
        }
        case 64: {
          seed = 59;
          break;
        }
        case 65: {
          seed = 241;
          break;
        }
        case 66: {
          seed = 188;
          break;
        }
        case 67: {
          seed = 208;
          break;
        }
        case 68: {
          seed = 80;
          break;
        }
        case 69: {
          seed = 109;
          break;
        }
        case 70: {
          seed = 168;
          break;
        }
        case 71: {
          seed = 183;
          break;
        }
        case 72: {
          seed = 20;
          break;
        }
        case 73: {
          seed = 206;
          break;
        }
        case 74: {
          seed = 12;
          break;
        }
        case 75: {
          seed = 41;
          break;
        }
        case 76: {
          seed = 203;
          break;
        }
        case 77: {
          seed = 48;
          break;
        }
        case 78: {
          seed = 249;
          break;
        }
        case 79: {
          seed = 18;
          break;
        }
        case 80: {
          seed = 19;
          break;
        }
        case 81: {
          seed = 137;
          break;
        }
        case 82: {
          seed = 8;
          break;
        }
        case 83: {
          seed = 31;
          break;
        }
        case 84: {
          seed = 178;
          break;
        }
        case 85: {
          seed = 104;
          break;
        }
        case 86: {
          seed = 165;
          break;
        }
        case 87: {
          seed = 179;
          break;
        }
        case 88: {
          seed = 50;
          break;
        }
        case 89: {
          seed = 163;
          break;
        }
        case 90: {
          seed = 39;
          break;
        }
        case 91: {
          seed = 187;
          break;
        }
        case 92: {
          seed = 228;
          break;
        }
        case 93: {
          seed = 200;
          break;
        }
        case 94: {
          seed = 236;
          break;
        }
        case 95: {
          seed = 131;
          break;
        }
        case 96: {
          seed = 81;
          break;
        }
        case 97: {
          seed = 89;
          break;
        }
        case 98: {
          seed = 23;
          break;
        }
        case 99: {
          seed = 90;
          break;
        }
        case 100: {
          seed = 127;
          break;
        }
        case 101: {
          seed = 68;
          break;
        }
        case 102: {
          seed = 130;
          break;
        }
        case 103: {
          seed = 32;
          break;
        }
        case 104: {
          seed = 184;
          break;
        }
        case 105: {
          seed = 223;
          break;
        }
        case 106: {
          seed = 252;
          break;
        }
        case 107: {
          seed = 106;
          break;
        }
        case 108: {
          seed = 4;
          break;
        }
        case 109: {
          seed = 5;
          break;
        }
        case 110: {
          seed = 211;
          break;
        }
        case 111: {
          seed = 153;
          break;
        }
        case 112: {
          seed = 69;
          break;
        }
        case 113: {
          seed = 154;
          break;
        }
        case 114: {
          seed = 49;
          break;
        }
        case 115: {
          seed = 103;
          break;
        }
        case 116: {
          seed = 243;
          break;
        }
        case 117: {
          seed = 36;
          break;
        }
        case 118: {
          seed = 105;
          break;
        }
        case 119: {
          seed = 195;
          break;
        }
        case 120: {
          seed = 233;
          break;
        }
        case 121: {
          seed = 123;
          break;
        }
        case 122: {
          seed = 133;
          break;
        }
        case 123: {
          seed = 107;
          break;
        }
        case 124: {
          seed = 11;
          break;
        }
        case 125: {
          seed = 251;
          break;
        }
        case 126: {
          seed = 171;
          break;
        }
        case 127: {
          seed = 220;
          break;
        }
        case 128: {
          seed = 17;
          break;
        }
        case 129: {
          seed = 88;
          break;
        }
        case 130: {
          seed = 67;
          break;
        }
        case 131: {
          seed = 185;
          break;
        }
        case 132: {
          seed = 61;
          break;
        }
        case 133: {
          seed = 166;
          break;
        }
        case 134: {
          seed = 21;
          break;
        }
        case 135: {
          seed = 180;
          break;
        }
        case 136: {
          seed = 202;
          break;
        }
        case 137: {
          seed = 229;
          break;
        }
        case 138: {
          seed = 124;
          break;
        }
        case 139: {
          seed = 204;
          break;
        }
        case 140: {
          seed = 70;
          break;
        }
        case 141: {
          seed = 155;
          break;
        }
        case 142: {
          seed = 175;
          break;
        }
        case 143: {
          seed = 110;
          break;
        }
        case 144: {
          seed = 157;
          break;
        }
        case 145: {
          seed = 148;
          break;
        }
        case 146: {
          seed = 73;
          break;
        }
        case 147: {
          seed = 199;
          break;
        }
        case 148: {
          seed = 72;
          break;
        }
        case 149: {
          seed = 149;
          break;
        }
        case 150: {
          seed = 60;
          break;
        }
        case 151: {
          seed = 111;
          break;
        }
        case 152: {
          seed = 253;
          break;
        }
        case 153: {
          seed = 170;
          break;
        }
        case 154: {
          seed = 54;
          break;
        }
        case 155: {
          seed = 193;
          break;
        }
        case 156: {
          seed = 162;
          break;
        }
        case 157: {
          seed = 205;
          break;
        }
        case 158: {
          seed = 239;
          break;
        }
        case 159: {
          seed = 78;
          break;
        }
        case 160: {
          seed = 44;
          break;
        }
        case 161: {
          seed = 182;
          break;
        }
        case 162: {
          seed = 121;
          break;
        }
        case 163: {
          seed = 222;
          break;
        }
        case 164: {
          seed = 2;
          break;
        }
        case 165: {
          seed = 150;
          break;
        }
        case 166: {
          seed = 161;
          break;
        }
        case 167: {
          seed = 138;
          break;
        }
        case 168: {
          seed = 146;
          break;
        }
        case 169: {
          seed = 98;
          break;
        }
        case 170: {
          seed = 226;
          break;
        }
        case 171: {
          seed = 13;
          break;
        }
        case 172: {
          seed = 132;
          break;
        }
        case 173: {
          seed = 197;
          break;
        }
        case 174: {
          seed = 164;
          break;
        }
        case 175: {
          seed = 3;
          break;
        }
        case 176: {
          seed = 134;
          break;
        }
        case 177: {
          seed = 63;
          break;
        }
        case 178: {
          seed = 194;
          break;
        }
        case 179: {
          seed = 58;
          break;
        }
        case 180: {
          seed = 37;
          break;
        }
        case 181: {
          seed = 45;
          break;
        }
        case 182: {
          seed = 219;
          break;
        }
        case 183: {
          seed = 177;
          break;
        }
        case 184: {
          seed = 136;
          break;
        }
        case 185: {
          seed = 139;
          break;
        }
        case 186: {
          seed = 97;
          break;
        }
        case 187: {
          seed = 189;
          break;
        }
        case 188: {
          seed = 167;
          break;
        }
        case 189: {
          seed = 215;
          break;
        }
        case 190: {
          seed = 234;
          break;
        }
        case 191: {
          seed = 192;
          break;
        }
        case 192: {
          seed = 160;
          break;
        }
        case 193: {
          seed = 43;
          break;
        }
        case 194: {
          seed = 76;
          break;
        }
        case 195: {
          seed = 158;
          break;
        }
        case 196: {
          seed = 28;
          break;
        }
        case 197: {
          seed = 174;
          break;
        }
        case 198: {
          seed = 34;
          break;
        }
        case 199: {
          seed = 79;
          break;
        }
        case 200: {
          seed = 113;
          break;
        }
        case 201: {
          seed = 190;
          break;
        }
        case 202: {
          seed = 86;
          break;
        }
        case 203: {
          seed = 62;
          break;
        }
        case 204: {
          seed = 172;
          break;
        }
        case 205: {
          seed = 225;
          break;
        }
        case 206: {
          seed = 176;
          break;
        }
        case 207: {
          seed = 224;
          break;
        }
        case 208: {
          seed = 65;
          break;
        }
        case 209: {
          seed = 125;
          break;
        }
        case 210: {
          seed = 212;
          break;
        }
        case 211: {
          seed = 25;
          break;
        }
        case 212: {
          seed = 144;
          break;
        }
        case 213: {
          seed = 156;
          break;
        }
        case 214: {
          seed = 112;
          break;
        }
        case 215: {
          seed = 46;
          break;
        }
        case 216: {
          seed = 71;
          break;
        }
        case 217: {
          seed = 92;
          break;
        }
        case 218: {
          seed = 230;
          break;
        }
        case 219: {
          seed = 122;
          break;
        }
        case 220: {
          seed = 213;
          break;
        }
        case 221: {
          seed = 87;
          break;
        }
        case 222: {
          seed = 143;
          break;
        }
        case 223: {
          seed = 238;
          break;
        }
        case 224: {
          seed = 129;
          break;
        }
        case 225: {
          seed = 245;
          break;
        }
        case 226: {
          seed = 159;
          break;
        }
        case 227: {
          seed = 240;
          break;
        }
        case 228: {
          seed = 26;
          break;
        }
        case 229: {
          seed = 217;
          break;
        }
        case 230: {
          seed = 117;
          break;
        }
        case 231: {
          seed = 255;
          break;
        }
        case 232: {
          seed = 84;
          break;
        }
        case 233: {
          seed = 126;
          break;
        }
        case 234: {
          seed = 181;
          break;
        }
        case 235: {
          seed = 16;
          break;
        }
        case 236: {
          seed = 207;
          break;
        }
        case 237: {
          seed = 64;
          break;
        }
        case 238: {
          seed = 186;
          break;
        }
        case 239: {
          seed = 152;
          break;
        }
        case 240: {
          seed = 77;
          break;
        }
        case 241: {
          seed = 232;
          break;
        }
        case 242: {
          seed = 14;
          break;
        }
        case 243: {
          seed = 198;
          break;
        }
        case 244: {
          seed = 116;
          break;
        }
        case 245: {
          seed = 91;
          break;
        }
        case 246: {
          seed = 40;
          break;
        }
        case 247: {
          seed = 196;
          break;
        }
        case 248: {
          seed = 27;
          break;
        }
        case 249: {
          seed = 10;
          break;
        }
        case 250: {
          seed = 66;
          break;
        }
        case 251: {
          seed = 216;
          break;
        }
        case 252: {
          seed = 53;
          break;
        }
        case 253: {
          seed = 108;
          break;
        }
        case 254: {
          seed = 57;
          break;
        }
        default: {
          seed = 221;
          break;
        }
      }
      // Both starting keys come from the caller's key, the low byte for even positions and the
      // second byte for odd positions, minus the seed and wrapped into 0..255: a low byte of 10
      // with seed 30 gives -20, then 236.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each use their own key; after each character that key is rotated
      // right three bits within a byte and XORed with the decoded character, so each character
      // depends on the decoded characters before it at the same parity.
      for (int pos = 0; pos < charArray.length; pos++) {
        if (pos % 2 == 0) {
          charArray[pos] = (char)(charArray[pos] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[pos]) & 0xff;
        } else {
          charArray[pos] = (char)(charArray[pos] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[pos]) & 0xff;
        }
      }
      // Interned and cached so later calls with this id give the same String instance.
      ServicesManagerActor.decodedStrings[index] = new String(charArray).intern();
    }
    return ServicesManagerActor.decodedStrings[index];
  }

}
