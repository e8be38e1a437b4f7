/*
 * Serves catalog requests through one catalog that it initialises on start and cleans up on stop.
 * It replies to each sender with a CATALOG_RESPONSE, or with an EXCEPTION message when handling
 * fails.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.admin.rediscovery.util.Catalog;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;

/** Answers catalog requests from its own catalog. */
public class ESRICatalogServerActor extends UntypedActor {

  private static final String CATALOG_ID = "catalog";
  private final Catalog catalog = new Catalog();
  private Exception startupFailure;

  public ESRICatalogServerActor() {
  }

  @Override
  public void preStart() {
    // Catching here keeps the actor running after a failed init. The failure is kept and sent back
    // for every later catalog request, wrapped in an Exception if it was some other Throwable.
    try {
      catalog.init(CATALOG_ID);
    } catch (Throwable t) {
      startupFailure = t instanceof Exception ? (Exception) t : new Exception(t);
    }
  }

  @Override
  public void postStop() {
    catalog.cleanup();
  }

  @Override
  public void onReceive(Object message) {
    if (!(message instanceof Message) || ((Message) message).type != Message.MessageType.CATALOG_REQUEST) {
      unhandled(message);
      return;
    }
    Message answer;
    try {
      if (startupFailure != null) {
        throw startupFailure;
      }
      // A messageData that is not a ServiceRequest raises ClassCastException, which is answered
      // like any other failure.
      ServiceRequest request = (ServiceRequest) ((Message) message).messageData;
      answer = new Message(Message.MessageType.CATALOG_RESPONSE, new ServiceResponse(catalog.handleRequest(request.request)));
    } catch (Exception e) {
      answer = new Message(Message.MessageType.EXCEPTION, e);
    }
    getSender().tell(answer, getSelf());
  }
}
