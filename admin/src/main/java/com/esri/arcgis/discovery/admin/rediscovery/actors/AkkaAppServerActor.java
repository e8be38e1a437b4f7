package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.admin.rediscovery.util.Message;

/** Root actor of the app server: forwards every message to its services manager, keeping the original sender. */
public class AkkaAppServerActor extends UntypedActor {

  private ActorRef servicesManager;

  public AkkaAppServerActor() {
  }

  @Override
  public void preStart() {
    servicesManager = getContext().actorOf(Props.create(ServicesManagerActor.class));
  }

  @Override
  public void onReceive(Object message) {
    if (message instanceof Message) {
      servicesManager.forward(message, getContext());
    } else {
      unhandled(message);
    }
  }
}
