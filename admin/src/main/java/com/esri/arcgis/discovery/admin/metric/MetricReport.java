package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.statistics.ServiceLifeTimeEvent;
import com.esri.arcgis.discovery.statistics.ServiceLifecycleEvents;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MetricReport {


	HashMap<String,ServiceStatistics[]> serviceStatistics = new HashMap<String,ServiceStatistics[]>();

	HashMap<String,ServiceLifecycleEvents> serviceLifecycleEvents = new HashMap<String,ServiceLifecycleEvents>();

	TimeSpan[] timeSlices;
	
	Metric metric;

	private static final String[] encodedStrings;
	private static final String[] stringCache;

	// Unpacks the encoded string table: each blob holds segments whose lengths are given by the char after the previous segment
	static {
		String[] strings = new String[56];
		int stringsIndex = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '\u0003', '\u0016' };
		int[] masks = { 57, 13 };
		for (int pass = 0; pass < blobs.length; pass++) {
			String encodedString = blobs[pass];
			int lengthOfEncodedString = encodedString.length();
			char base = firstLengths[pass];
			int mask = masks[pass];
			int position = -1;
			while (true) {
				position++;
				char[] ciphers = encodedString.substring(position, position + base).toCharArray();
				for (int offset = 0; offset < ciphers.length; offset++) {
					int mod = offset % 7;
					ciphers[offset] = (char) (ciphers[offset] ^ (mask ^ (mod == 0 ? 7 : mod == 1 ? 3 : mod == 2 ? 55 : mod == 3 ? 98 : mod == 4 ? 89 : mod == 5 ? 119 : 48)));
				}
				strings[stringsIndex++] = new String(ciphers).intern();
				position = position + base;
				if (position >= lengthOfEncodedString) {
					break;
				}
				base = encodedString.charAt(position);
			}
		}
		encodedStrings = strings;
		stringCache = new String[56];
	}

	/**
	 * 
	 * @return The data for the report, by service and time slice
	 */
	public HashMap<String,ServiceStatistics[]> getConsolidatedData(){
		return serviceStatistics;
	}

	/**
	 * 
	 * @return the time slices that have been used to generate this data
	 */
	public TimeSpan[] getTimeSlices() {
		return timeSlices;
	}

	/**
	 * 
	 * @return the metric configuration that has generated this data
	 */
	public Metric getMetric() {
		return metric;
	}

	
	/**
	 * Constructor
	 * 
	 * @param filteredServices - the services that should be included on this report
	 * @param timeSlices - the time periods that will supply the data for each metric
	 * @param metric - the metric configuration that has generated this report
	 */
	public MetricReport(	 Set<String> filteredServices, 
							 TimeSpan[] timeSlices,
							 Metric metric)
	{
		this.timeSlices = timeSlices;

		this.metric = metric;

		int count = timeSlices.length;
		for (String service : filteredServices){
			serviceStatistics.put(service, new ServiceStatistics[count]);			
		}

		for (String service : filteredServices){
			if (service.startsWith(decodeString(5877, -25098)) && service.endsWith(decodeString(5866, 7949))){
				serviceLifecycleEvents.put(service, new ServiceLifecycleEvents());
			}
		}
	}

	/**
	 * 
	 * @return The metric report as a JSON Object
	 */
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		json.put(decodeString(5874, 3047), metric.getMetricName());
		json.put(decodeString(5883, -26982),metric.getMetadata());

		if((serviceStatistics != null) && (serviceStatistics.size() > 0)) {
			JSONArray timestamps = new JSONArray();
			if(this.timeSlices != null)	{
				for ( int i = 0; i < this.timeSlices.length; i++){
					TimeSpan timeSpan = this.timeSlices[i];
					timestamps.put(timeSpan.endTime());
				}
				json.put(decodeString(5837, 14405), timestamps);
			}
			JSONArray datasets = new JSONArray();
			for(MetricQuery query: metric.getMetricQueries()) {

				String[] resources = query.resources;
				String[] metrictypes = query.metrictypes;

				JSONArray values = new JSONArray();
				for(String resource : resources) {
					for(String metrictype : metrictypes) {
						JSONObject dataset = new JSONObject();

						ServiceStatistics[] serviceStats = serviceStatistics.get(resource);
						if(serviceStats != null)
						{
							JSONArray data = new JSONArray();
							for(int i = 0; i < serviceStats.length; i++)
							{
								String currentMetric = metrictype;
								if(currentMetric != null)
								{
									if(serviceStats[i] != null || currentMetric.equals(decodeString(5887, 9462))) {
										if (currentMetric.equals(decodeString(5878, -8204))) {
											data.put(serviceStats[i].getTotalRequests());
										} else if (currentMetric.equals(decodeString(5828, 20580))) {
											data.put(serviceStats[i].getFailedRequests());
										} else if (currentMetric.equals(decodeString(5879, 4360))) {
											data.put(serviceStats[i].getUsageTimedoutRequests()+serviceStats[i].getWaitTimedoutRequests());
										} else if (currentMetric.equals(decodeString(5830, 31642))) {
											if(serviceStats[i].getResponseTimesStatistic().getCount() == 0) {
												data.put(JSONObject.NULL);
											}
											else data.put(serviceStats[i].getResponseTimesStatistic().getMaximum());			
										} else if (currentMetric.equals(decodeString(5845, -2048))) {
											if(serviceStats[i].getResponseTimesStatistic().getCount() == 0) {
												data.put(JSONObject.NULL);
											}
											else data.put(serviceStats[i].getResponseTimesStatistic().average());										
										} else if (currentMetric.equals(decodeString(5835, -2517))) {
											data.put((int)serviceStats[i].getRunningInstancesStatistic().getMaximum());
										} else if (currentMetric.equals(decodeString(5836, 22235))) {
											data.put(serviceStats[i].getRunningInstancesStatistic().average());
										} else if (currentMetric.equals(decodeString(5863, -12548))) {
											JSONArray activeServices = new JSONArray();
											for(String activeService : getActiveServices(i)) {
												activeServices.put(activeService);
											}
											data.put(activeServices);
										} else {
											data.put(decodeString(5881, 13474) + metrictype);
										}
									} 
									else if (metrictype.equals(decodeString(5861, -16921)) || metrictype.equals(decodeString(5842, 13683))){
										if (resource.startsWith(decodeString(5858, 6807))){
											Integer runningStatus = checkServiceRunning(resource, timeSlices[i].startTime(), timeSlices[i].endTime());
											//Marking other services with 0 if the service is running
											if (runningStatus == null){
												data.put(JSONObject.NULL);
											} else {
												data.put(runningStatus);
											}
										} else {
											data.put(JSONObject.NULL);
										}

									}

									else {
										data.put(JSONObject.NULL);
									}
								}

							}
							dataset.put(decodeString(5872, 21965), resource);
							dataset.put(decodeString(5875, 11022), metrictype);
							dataset.put(decodeString(5839, -8044), data);
							values.put(dataset);
						}

					}
				}
				datasets.put(values);

			}
			json.put(decodeString(5864, -29166), datasets);
		}
		return json;
	}

	/**
	 * 
	 * @return the metric report in CSV format
	 */
	public String toCSV(){

		SimpleDateFormat sdf = new SimpleDateFormat(decodeString(5838, -31306));

		StringBuffer sb = new StringBuffer("");        
		if((serviceStatistics != null) && (serviceStatistics.size() > 0)) {

			sb.append(decodeString(5885, 23029));

			for(MetricQuery query: metric.getMetricQueries()) {
				String[] resources = query.resources;
				String[] metrictypes = query.metrictypes;
				for(int i = 0; i < resources.length; i++) {
					for(int j = 0; j < metrictypes.length; j++) {
						sb.append(metrictypes[j] + decodeString(5840, 17880) + resources[i]);
					}
				}
			}

			if (timeSlices != null) {			
				for(int index = 0; index < timeSlices.length; index++)
				{
					sb.append(decodeString(5865, 28784));
					sb.append(sdf.format(new java.util.Date(timeSlices[index].endTime())));
					for(MetricQuery query: metric.getMetricQueries()) {
						String[] resources = query.resources;
						String[] metrictypes = query.metrictypes;
						for(int res = 0; res < resources.length; res++) {
							for(int met = 0; met < metrictypes.length; met++) {
								sb.append("");
								ServiceStatistics[] serviceStats = serviceStatistics.get(resources[res]);

								if(serviceStats != null)
								{
									if(serviceStats[index] != null || metrictypes[met].equals(decodeString(5863, -12548))) {
										if (metrictypes[met].equals(decodeString(5878, -8204))) {
											sb.append(serviceStats[index].getTotalRequests());
										} else if (metrictypes[met].equals(decodeString(5827, -2029))) {
											sb.append(serviceStats[index].getFailedRequests());
										} else if (metrictypes[met].equals(decodeString(5879, 4360))) {
											sb.append(serviceStats[index].getUsageTimedoutRequests()+serviceStats[index].getWaitTimedoutRequests());
										} else if (metrictypes[met].equals(decodeString(5846, 19883))) {
											if (serviceStats[index].getResponseTimesStatistic().getCount() != 0) {
												sb.append(serviceStats[index].getResponseTimesStatistic().getMaximum());
											}
										} else if (metrictypes[met].equals(decodeString(5882, -18927))) {
											if (serviceStats[index].getResponseTimesStatistic().getCount() != 0) {
												sb.append(serviceStats[index].getResponseTimesStatistic().average());
											}
										} else if (metrictypes[met].equals(decodeString(5832, 18644))) {
											sb.append((int)serviceStats[index].getRunningInstancesStatistic().getMaximum());
										} else if (metrictypes[met].equals(decodeString(5841, 2992))) {
											sb.append(serviceStats[index].getRunningInstancesStatistic().average());
										} else if (metrictypes[met].equals(decodeString(5863, -12548))) {
											for(String activeService : getActiveServices(index)) {
												sb.append(activeService + "");
											}
										} else {
											sb.append(decodeString(5831, 4410) + metrictypes[met]);
										}
									} else if ((metrictypes[met].equals(decodeString(5878, -8204)) || metrictypes[met].equals(decodeString(5879, 4360))) &&
											resources[res].startsWith(decodeString(5858, 6807))){
										Integer runningStatus = checkServiceRunning(resources[res], timeSlices[index].startTime(), timeSlices[index].endTime());
										if (runningStatus != null){
											sb.append(runningStatus);
										}

									}
								}
							}
						}
					}

				}
				sb.append(decodeString(5869, 30075));
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @return The metric report in HTML format
	 */
	public String toHTML(){
		StringBuffer sb = new StringBuffer(decodeString(5825, -29689) + metric.getMetricName() + decodeString(5843, -5055));

		if((serviceStatistics != null) && (serviceStatistics.size() > 0)) {

			sb.append(decodeString(5826, 32493));
			sb.append(decodeString(5884, -16070));   
			sb.append(decodeString(5880, 29831));
			for(MetricQuery query: metric.getMetricQueries()) {

				String[] resources = query.resources;
				String[] metrictypes = query.metrictypes;
				for(int i = 0; i < resources.length; i++) {
					for(int j = 0; j < metrictypes.length; j++) {
						sb.append(decodeString(5824, -316) + metrictypes[j] + decodeString(5844, 4680) + resources[i] + decodeString(5834, -19971));
					}
				}
			}
			sb.append(decodeString(5856, -6654));

			if(timeSlices != null) {
				for(int index = 0; index < timeSlices.length; index++)
				{
					sb.append(decodeString(5873, -23734) + timeSlices[index].endTime() + decodeString(5833, 231));
					for(MetricQuery query: metric.getMetricQueries()) {
						String[] resources = query.resources;
						String[] metrictypes = query.metrictypes;
						for(String resource : resources){
							for(String metric : metrictypes){
								ServiceStatistics[] serviceStats = serviceStatistics.get(resource);
								if (serviceStats != null){
									if(metric != null) {
										sb.append(decodeString(5860, 12722));
										if(serviceStats[index] != null || metric.equals(decodeString(5863, -12548))) {
											if (metric.equals(decodeString(5878, -8204))) {
												sb.append(serviceStats[index].getTotalRequests());
											} else if (metric.equals(decodeString(5827, -2029))) {
												sb.append(serviceStats[index].getFailedRequests());
											} else if (metric.equals(decodeString(5879, 4360))) {
												sb.append(serviceStats[index].getUsageTimedoutRequests()+serviceStats[index].getWaitTimedoutRequests());
											} else if (metric.equals(decodeString(5846, 19883))) {
												if (serviceStats[index].getResponseTimesStatistic().getCount() != 0) {
													sb.append(serviceStats[index].getResponseTimesStatistic().getMaximum());
												} else {
													sb.append(decodeString(5859, 11381));
												}
											} else if (metric.equals(decodeString(5882, -18927))) {
												if (serviceStats[index].getResponseTimesStatistic().getCount() != 0) {
													sb.append(serviceStats[index].getResponseTimesStatistic().average());
												} else {
													sb.append(decodeString(5847, 2707));
												}
											} else if (metric.equals(decodeString(5832, 18644))) {
												sb.append((int)serviceStats[index].getRunningInstancesStatistic().getMaximum());
											} else if (metric.equals(decodeString(5841, 2992))) {
												sb.append(serviceStats[index].getRunningInstancesStatistic().average());
											} else if (metric.equals(decodeString(5863, -12548))) {
												sb.append(decodeString(5871, 29273));
												for(String activeService : getActiveServices(index)) {
													sb.append(decodeString(5862, -29345) + activeService + decodeString(5857, -19039));
												}
												sb.append(decodeString(5829, 16989));
											} else {
												sb.append(decodeString(5831, 4410) + metric);
											}
										} else if ((metric.equals(decodeString(5878, -8204)) || metric.equals(decodeString(5879, 4360))) &&
												resource.startsWith(decodeString(5858, 6807))){
											Integer runningStatus = checkServiceRunning(resource, timeSlices[index].startTime(), timeSlices[index].endTime());
											//Marking other services with 0 if the service is running
											if (runningStatus == null){
												sb.append(decodeString(5886, -27589));
											} else {
												sb.append(runningStatus);
											}

										} else {
											sb.append(decodeString(5867, 5816));
										}
										sb.append(decodeString(5833, 231));
									}
								}
							}

						}

					}
				}
				sb.append(decodeString(5868, 6099));
			}
		}
		sb.append(decodeString(5876, 21206));
		return sb.toString();
	}

	/**
	 * Adds the results of a statistical query to this report
	 * 
	 * @param machineResults the results
	 */
	public void addMachineData(HashMap<String,ServiceStatistics[]> machineResults) {
		for (String service : machineResults.keySet()){
			ServiceStatistics[] tmpServiceStatistics = serviceStatistics.get(service);
			if (tmpServiceStatistics != null){
				ServiceStatistics[] machineServiceStatistics = machineResults.get(service);

				for (int i = 0; i < machineServiceStatistics.length; i++){
					if (machineServiceStatistics[i] != null ){
						if (tmpServiceStatistics[i] == null){
							tmpServiceStatistics[i] = new ServiceStatistics(machineServiceStatistics[i]);
						}
						else {
							tmpServiceStatistics[i].include(machineServiceStatistics[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the results of a lifecycle query to this report
	 * 
	 * @param lifecycledata the results
	 */
	public void addMachineLifecycleData(HashMap<String,ServiceLifecycleEvents> lifecycledata){
		for (String service : lifecycledata.keySet()){
			ServiceLifecycleEvents machineLifecycleData = lifecycledata.get(service);

			ServiceLifecycleEvents tmpServiceLifecycleData = serviceLifecycleEvents.get(service);

			if (tmpServiceLifecycleData == null){
				serviceLifecycleEvents.put(service, new ServiceLifecycleEvents());
			}

			tmpServiceLifecycleData = serviceLifecycleEvents.get(service);

			tmpServiceLifecycleData.merge(machineLifecycleData);
		}
	}

	/**
	 * Should be called to sort the lifecycle data when it has all been merged, before calling checkServiceRunning
	 */
	public void sort(){
		for (String service : serviceLifecycleEvents.keySet()){
			ServiceLifecycleEvents serviceLifecycle = serviceLifecycleEvents.get(service);
			if (serviceLifecycle != null){
				serviceLifecycle.sort();
			}
		}
	}


	private String[] getActiveServices(int slice){
		List<String> activeServices = new ArrayList<String>();
		for (String service : serviceLifecycleEvents.keySet()){
			if (service.endsWith(decodeString(5870, 1463))){
				Integer active = checkServiceRunning(service, timeSlices[slice].startTime(), timeSlices[slice].endTime());

				if (active != null){
					activeServices.add(service);
				}
			}	
		}
		return activeServices.toArray(new String[0]);
	}

	private Integer checkServiceRunning(String service, long startTime, long endTime) {

		ServiceLifecycleEvents serviceLifecycle = serviceLifecycleEvents.get(service);
		if (serviceLifecycle != null){
			List<ServiceLifeTimeEvent> lifeTimeEventsList = serviceLifecycle.getServiceLifetimeEvents();
			ServiceLifeTimeEvent[] lifetimeEvents = lifeTimeEventsList.toArray(new ServiceLifeTimeEvent[lifeTimeEventsList.size()]);
			boolean running = false;
			for (int i = 0; i < lifetimeEvents.length; i++){
				// event 1 marks a start, event 2 a stop
				if (lifetimeEvents[i].event == 1 && lifetimeEvents[i].timestamp < endTime){
					running = true;
					continue;
				} 

				if (lifetimeEvents[i].event == 2 && lifetimeEvents[i].timestamp <= startTime){
					running = false;
					continue;
				}

				if (lifetimeEvents[i].timestamp == endTime){
					// server stopped immediately after those bounds so it should be counted as running.
					return 0;
				}

			}
			if (running){
				return 0;
			}
		}
		return null;
	}

	// Decodes and caches an entry of the encoded string table
	private static String decodeString(int id, int key) {
		int index = (id ^ 0x16e3) & 0xffff;
		if (stringCache[index] == null) {
			char[] ciphers = encodedStrings[index].toCharArray();
			int seed;
			switch (ciphers[0] & 0xff) {
			case 0: seed = 94; break;
			case 1: seed = 161; break;
			case 2: seed = 231; break;
			case 3: seed = 90; break;
			case 4: seed = 39; break;
			case 5: seed = 217; break;
			case 6: seed = 37; break;
			case 7: seed = 252; break;
			case 8: seed = 201; break;
			case 9: seed = 185; break;
			case 10: seed = 66; break;
			case 11: seed = 209; break;
			case 12: seed = 148; break;
			case 13: seed = 86; break;
			case 14: seed = 164; break;
			case 15: seed = 203; break;
			case 16: seed = 83; break;
			case 17: seed = 179; break;
			case 18: seed = 219; break;
			case 19: seed = 234; break;
			case 20: seed = 200; break;
			case 21: seed = 121; break;
			case 22: seed = 56; break;
			case 23: seed = 240; break;
			case 24: seed = 206; break;
			case 25: seed = 36; break;
			case 26: seed = 117; break;
			case 27: seed = 59; break;
			case 28: seed = 167; break;
			case 29: seed = 68; break;
			case 30: seed = 173; break;
			case 31: seed = 237; break;
			case 32: seed = 74; break;
			case 33: seed = 159; break;
			case 34: seed = 186; break;
			case 35: seed = 253; break;
			case 36: seed = 7; break;
			case 37: seed = 63; break;
			case 38: seed = 89; break;
			case 39: seed = 221; break;
			case 40: seed = 235; break;
			case 41: seed = 140; break;
			case 42: seed = 142; break;
			case 43: seed = 150; break;
			case 44: seed = 176; break;
			case 45: seed = 27; break;
			case 46: seed = 119; break;
			case 47: seed = 224; break;
			case 48: seed = 84; break;
			case 49: seed = 45; break;
			case 50: seed = 135; break;
			case 51: seed = 3; break;
			case 52: seed = 175; break;
			case 53: seed = 197; break;
			case 54: seed = 165; break;
			case 55: seed = 130; break;
			case 56: seed = 61; break;
			case 57: seed = 249; break;
			case 58: seed = 20; break;
			case 59: seed = 212; break;
			case 60: seed = 102; break;
			case 61: seed = 255; break;
			case 62: seed = 155; break;
			case 63: seed = 35; break;
			case 64: seed = 118; break;
			case 65: seed = 44; break;
			case 66: seed = 21; break;
			case 67: seed = 153; break;
			case 68: seed = 195; break;
			case 69: seed = 243; break;
			case 70: seed = 87; break;
			case 71: seed = 222; break;
			case 72: seed = 139; break;
			case 73: seed = 193; break;
			case 74: seed = 151; break;
			case 75: seed = 244; break;
			case 76: seed = 52; break;
			case 77: seed = 112; break;
			case 78: seed = 103; break;
			case 79: seed = 158; break;
			case 80: seed = 30; break;
			case 81: seed = 31; break;
			case 82: seed = 25; break;
			case 83: seed = 85; break;
			case 84: seed = 127; break;
			case 85: seed = 233; break;
			case 86: seed = 228; break;
			case 87: seed = 1; break;
			case 88: seed = 99; break;
			case 89: seed = 110; break;
			case 90: seed = 166; break;
			case 91: seed = 28; break;
			case 92: seed = 129; break;
			case 93: seed = 55; break;
			case 94: seed = 82; break;
			case 95: seed = 125; break;
			case 96: seed = 227; break;
			case 97: seed = 8; break;
			case 98: seed = 72; break;
			case 99: seed = 254; break;
			case 100: seed = 93; break;
			case 101: seed = 239; break;
			case 102: seed = 190; break;
			case 103: seed = 42; break;
			case 104: seed = 149; break;
			case 105: seed = 48; break;
			case 106: seed = 226; break;
			case 107: seed = 115; break;
			case 108: seed = 24; break;
			case 109: seed = 174; break;
			case 110: seed = 12; break;
			case 111: seed = 0; break;
			case 112: seed = 26; break;
			case 113: seed = 29; break;
			case 114: seed = 220; break;
			case 115: seed = 133; break;
			case 116: seed = 57; break;
			case 117: seed = 225; break;
			case 118: seed = 171; break;
			case 119: seed = 60; break;
			case 120: seed = 184; break;
			case 121: seed = 131; break;
			case 122: seed = 238; break;
			case 123: seed = 41; break;
			case 124: seed = 97; break;
			case 125: seed = 189; break;
			case 126: seed = 232; break;
			case 127: seed = 194; break;
			case 128: seed = 172; break;
			case 129: seed = 138; break;
			case 130: seed = 34; break;
			case 131: seed = 210; break;
			case 132: seed = 76; break;
			case 133: seed = 191; break;
			case 134: seed = 152; break;
			case 135: seed = 230; break;
			case 136: seed = 154; break;
			case 137: seed = 205; break;
			case 138: seed = 178; break;
			case 139: seed = 13; break;
			case 140: seed = 4; break;
			case 141: seed = 111; break;
			case 142: seed = 10; break;
			case 143: seed = 124; break;
			case 144: seed = 204; break;
			case 145: seed = 65; break;
			case 146: seed = 2; break;
			case 147: seed = 132; break;
			case 148: seed = 69; break;
			case 149: seed = 146; break;
			case 150: seed = 107; break;
			case 151: seed = 192; break;
			case 152: seed = 14; break;
			case 153: seed = 162; break;
			case 154: seed = 160; break;
			case 155: seed = 241; break;
			case 156: seed = 208; break;
			case 157: seed = 40; break;
			case 158: seed = 202; break;
			case 159: seed = 6; break;
			case 160: seed = 16; break;
			case 161: seed = 80; break;
			case 162: seed = 143; break;
			case 163: seed = 62; break;
			case 164: seed = 5; break;
			case 165: seed = 46; break;
			case 166: seed = 91; break;
			case 167: seed = 19; break;
			case 168: seed = 88; break;
			case 169: seed = 105; break;
			case 170: seed = 32; break;
			case 171: seed = 11; break;
			case 172: seed = 229; break;
			case 173: seed = 214; break;
			case 174: seed = 126; break;
			case 175: seed = 18; break;
			case 176: seed = 49; break;
			case 177: seed = 71; break;
			case 178: seed = 75; break;
			case 179: seed = 123; break;
			case 180: seed = 245; break;
			case 181: seed = 33; break;
			case 182: seed = 116; break;
			case 183: seed = 92; break;
			case 184: seed = 156; break;
			case 185: seed = 141; break;
			case 186: seed = 196; break;
			case 187: seed = 38; break;
			case 188: seed = 109; break;
			case 189: seed = 182; break;
			case 190: seed = 216; break;
			case 191: seed = 170; break;
			case 192: seed = 120; break;
			case 193: seed = 168; break;
			case 194: seed = 22; break;
			case 195: seed = 218; break;
			case 196: seed = 47; break;
			case 197: seed = 122; break;
			case 198: seed = 169; break;
			case 199: seed = 246; break;
			case 200: seed = 199; break;
			case 201: seed = 145; break;
			case 202: seed = 247; break;
			case 203: seed = 211; break;
			case 204: seed = 198; break;
			case 205: seed = 17; break;
			case 206: seed = 177; break;
			case 207: seed = 95; break;
			case 208: seed = 73; break;
			case 209: seed = 100; break;
			case 210: seed = 157; break;
			case 211: seed = 58; break;
			case 212: seed = 215; break;
			case 213: seed = 23; break;
			case 214: seed = 43; break;
			case 215: seed = 242; break;
			case 216: seed = 250; break;
			case 217: seed = 134; break;
			case 218: seed = 187; break;
			case 219: seed = 54; break;
			case 220: seed = 128; break;
			case 221: seed = 188; break;
			case 222: seed = 9; break;
			case 223: seed = 101; break;
			case 224: seed = 136; break;
			case 225: seed = 51; break;
			case 226: seed = 50; break;
			case 227: seed = 104; break;
			case 228: seed = 181; break;
			case 229: seed = 64; break;
			case 230: seed = 108; break;
			case 231: seed = 79; break;
			case 232: seed = 78; break;
			case 233: seed = 144; break;
			case 234: seed = 223; break;
			case 235: seed = 81; break;
			case 236: seed = 106; break;
			case 237: seed = 248; break;
			case 238: seed = 98; break;
			case 239: seed = 53; break;
			case 240: seed = 113; break;
			case 241: seed = 183; break;
			case 242: seed = 15; break;
			case 243: seed = 213; break;
			case 244: seed = 77; break;
			case 245: seed = 114; break;
			case 246: seed = 207; break;
			case 247: seed = 236; break;
			case 248: seed = 67; break;
			case 249: seed = 180; break;
			case 250: seed = 147; break;
			case 251: seed = 70; break;
			case 252: seed = 137; break;
			case 253: seed = 251; break;
			case 254: seed = 96; break;
			default: seed = 163; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int cipherIndex = 0; cipherIndex < ciphers.length; cipherIndex++) {
				if (cipherIndex % 2 == 0) {
					ciphers[cipherIndex] = (char) (ciphers[cipherIndex] ^ evenKey);
					evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ ciphers[cipherIndex]) & 0xff;
				} else {
					ciphers[cipherIndex] = (char) (ciphers[cipherIndex] ^ oddKey);
					oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ ciphers[cipherIndex]) & 0xff;
				}
			}
			stringCache[index] = new String(ciphers).intern();
		}
		return stringCache[index];
	}

}
