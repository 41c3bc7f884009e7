/*
 * Collects per-region vote totals from aggregation results keyed by region code, then attaches
 * each region's per-party vote counts from a second result set. The constructor must run on the
 * totals before setMapVoix runs on the party lists, because setMapVoix only fills entries the
 * constructor created.
 */
import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.Map;

public class Stats {
	private Map<String, StatsVotes> statsRegions = new HashMap<>();
	
	//Sommes des votes par région (_id : idR)
	public Stats(AggregationOutput output, int type){
		// Each result needs a String _id and int ins, abs, vot, blc, nul and nbrNais; a repeated
		// _id overwrites the earlier entry.
		for (DBObject obj : output.results()){
			BasicDBObject o = (BasicDBObject) obj;
			StatsVotes s = new StatsVotes();
			s.inscrits = o.getInt("ins");
			s.abstentions = o.getInt("abs");
			s.votants = o.getInt("vot");
			s.blancs = o.getInt("blc");
			s.nuls = o.getInt("nul");
			s.nbrNais = o.getInt("nbrNais");
			statsRegions.put(o.getString("_id"), s);
		}
	}
	
	//Voix de chaque parti par région
	public void setMapVoix(AggregationOutput output){
		for (DBObject obj : output.results()){
			BasicDBObject o = (BasicDBObject) obj;
			// An _id absent from the constructor's results gives null here and the call fails with
			// a NullPointerException.
			Map<String, Integer> mapVoix = statsRegions.get(o.getString("_id")).mapVoix;
			for (Object p : (BasicDBList) o.get("liste")){
				BasicDBObject parti = (BasicDBObject) p;
				// A party listed twice for one region keeps only its last count.
				mapVoix.put(parti.getString("nomP"), parti.getInt("nbrV"));
			}
		}
	}
	
	public StatsVotes getStatsVotes(String codeR){
		// Returns null for a region code that was never loaded.
		return statsRegions.get(codeR);
	}
	
	public static class StatsVotes {
		private int inscrits, abstentions, votants, blancs, nuls, nbrNais;
		private Map<String, Integer> mapVoix = new HashMap<>();
		
		public int getInscrits() {
			return inscrits;
		}
		public int getAbstentions() {
			return abstentions;
		}
		public int getVotants() {
			return votants;
		}
		public int getBlancs() {
			return blancs;
		}
		public int getNuls() {
			return nuls;
		}
		public int getNbrNais() {
			return nbrNais;
		}
		public Map<String, Integer> getMapVoix() {
			// The live map is returned, so changes by callers reach the stored stats.
			return mapVoix;
		}
	}
}
