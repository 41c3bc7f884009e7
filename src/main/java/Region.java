/*
 * Builds one summary document per region from MongoDB data and writes it to the regions
 * collection. createRegions first runs calculStats, which aggregates the departements collection
 * by region id into the shared static Stats. Only then does it construct each Region, because the
 * constructor reads its vote figures from that Stats. majImmigration, majRevenu and majChomage
 * fill the remaining fields from other collections, and insert must come last since it writes
 * every field.
 */
import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.bson.Document;

public class Region {
	private String codeR, nomR;
	private ArrayList<String> departements = new ArrayList<>();
	
	private Stats.StatsVotes statsVotes;
	private int nbrImmigres;
	private double pourcentageImmigres;
	private double revenuMedian;
	private double tauxChomage;
	
	private static Stats stats;
	/**
	 * Shared static list: each createRegions call appends to it, so calling it twice duplicates
	 * every region.
	 */
	private static ArrayList<Region> regions = new ArrayList<Region>();
	
	public static void createRegions(){
		calculStats();
		
		DBCursor iterable = MongoUtils.getDB().getCollection("regionsavecdepartements").find();
		// Only the first document is read; it holds the whole region list in its
		// regionsAvecDepartements array.
		DBObject object = iterable.next();
		iterable.close();
		
		BasicDBList regionsMongo = (BasicDBList) object.get("regionsAvecDepartements");
		for (Object obj : regionsMongo){
			BasicDBObject basicObj = (BasicDBObject) obj;
			String id = basicObj.getString("_id");
			String nomR = basicObj.getString("nomRegion");
			BasicDBList departementsMongo = (BasicDBList) basicObj.get("departements");
			Region r = new Region(id, nomR);
			for (Object dep : departementsMongo){
				r.addDep((String) dep);
			}
			regions.add(r);
		}
	}
	
	//Calcul stats sur départements
	public static void calculStats(){
		//Calcul stats pour tout les départments
		AggregationOutput output = MongoUtils.getDB().getCollection("departements").aggregate(Arrays.asList(
				new BasicDBObject("$group",new Document("_id","$idR")
				.append("ins", new Document("$sum", "$ins"))
				.append("abs", new Document("$sum", "$abs"))
				.append("vot", new Document("$sum", "$vot"))
				.append("blc", new Document("$sum", "$blc"))
				.append("nul", new Document("$sum", "$nul"))
				.append("nbrNais", new Document("$sum", "$nbrNais")))
				));

		// Replaces any previous Stats, so regions built afterwards read these fresh totals.
		stats = new Stats(output, 1);
		
		// Votes per party: unwind turns each department's liste into one document per party, the
		// first group sums nbrV per region and party name, and the second regathers them into one
		// list per region; two departments of a region giving a party 40 and 60 become one entry
		// with nbrV 100.
		AggregationOutput output2 = MongoUtils.getDB().getCollection("departements").aggregate(Arrays.asList(
				new BasicDBObject("$unwind", "$liste"),
				new BasicDBObject("$group", new Document("_id", new Document("idR", "$idR").append("nomP", "$liste.nomP")).append("nbrVCount", new Document("$sum", "$liste.nbrV"))),
				new BasicDBObject("$group", new Document("_id", "$_id.idR").append("liste", new Document("$push", new Document("nomP", "$_id.nomP").append("nbrV", "$nbrVCount"))))
				));
		
		stats.setMapVoix(output2);
	}
	
	public void addDep(String dep){
		departements.add(dep);
	}
	
	//Region : stats des votes
	public Region(String id, String nomR){
		this.codeR = id;
		this.nomR  = nomR;
		// Reads the static stats, so calculStats must have run before any Region is built, or this
		// fails on null.
		this.statsVotes = stats.getStatsVotes(codeR);
	}
	
	//Stats Immigration
	public void majImmigration(){
		// codeR is kept as a string but the immigration _id is matched as an integer, so codeR
		// must parse as a number.
		DBCursor iterable = MongoUtils.getDB().getCollection("immigrationregions").find(new BasicDBObject("_id",Integer.parseInt(codeR)));
		
		DBObject object = iterable.next();
		iterable.close();
		this.nbrImmigres = (int) object.get("nbImmigres");
		
		// The stored value may be a double or an int; the int fallback covers whole numbers saved
		// without decimals.
		try {
			this.pourcentageImmigres = (double) object.get("poucentageImmigres");
		} catch (java.lang.ClassCastException e) {
			this.pourcentageImmigres = (int) object.get("poucentageImmigres");
		}
		System.out.println("Stats immigration region ok");
	}
	
	//Stats Revenu
	public void majRevenu(){
		DBCursor iterable = MongoUtils.getDB().getCollection("revenuregions").find(new BasicDBObject("_id",Integer.parseInt(codeR)));
		
		DBObject object = iterable.next();
		iterable.close();
		try {
			this.revenuMedian = (double) object.get("revenuMedian");
		} catch (java.lang.ClassCastException e) {
			this.revenuMedian = (int) object.get("revenuMedian");
		}
		System.out.println("Stats revenu ok");
	}
	
	//Stats Chomage
	public void majChomage(){
		DBCursor iterable = MongoUtils.getDB().getCollection("departements").find(new BasicDBObject("idR", codeR));
		
		double sommePonderes = 0;
		int nbrIns = 0;
		
		// Weighted mean of department rates by registered voters: rates 10 with 100 voters and 6
		// with 300 voters give (1000 + 1800) / 400 = 7.0.
		while (iterable.hasNext()){
			DBObject object = iterable.next();
			int ins = (int) object.get("ins");
			nbrIns += ins;
			try {
				sommePonderes += (double) object.get("tauxChom") * ins;
			} catch (java.lang.ClassCastException e) {
				sommePonderes += (double) (int) object.get("tauxChom") * ins;
			}
		}
		// With no matching department nbrIns stays 0, and the double division yields NaN instead
		// of throwing.
		this.tauxChomage = sommePonderes/nbrIns;
		System.out.println("Stats chomage ok");
	}
	
	public void insert(){
		BasicDBObject document = new BasicDBObject();
        document.append("_id", codeR);
        document.append("nomR", nomR);
        document.append("nbrIm", nbrImmigres);
        document.append("pourcentageIm", pourcentageImmigres);
        document.append("revenuMed", revenuMedian);
        document.append("tauxChom", tauxChomage);
        document.append("nbrNais", statsVotes.getNbrNais());
        document.append("ins", statsVotes.getInscrits());
        document.append("abs", statsVotes.getAbstentions());
        document.append("vot", statsVotes.getVotants());
        document.append("blc", statsVotes.getBlancs());
        document.append("nul", statsVotes.getNuls());
        
        BasicDBList listeDep = new BasicDBList();
		for(String dep : departements){
			listeDep.add(new BasicDBObject("dep", dep));
		}
		document.append("deps", listeDep);
        
        BasicDBList listeVoix = new BasicDBList();
		for(Map.Entry<String, Integer> entry : statsVotes.getMapVoix().entrySet()){
			// The float cast forces floating division, giving a fraction rather than a percent:
			// 250 votes out of 1000 votants gives 0.25.
			listeVoix.add(new BasicDBObject("nomP", entry.getKey()).append("nbrV", entry.getValue()).append("pourcentage", (float) entry.getValue() / statsVotes.getVotants()));
		}
		document.append("liste", listeVoix);
        
		// _id is codeR: save replaces the region written by an earlier run.
		MongoUtils.getDB().getCollection("regions").save(document);
	}
	
	public static ArrayList<Region> getRegions() {
		return regions;
	}
}
