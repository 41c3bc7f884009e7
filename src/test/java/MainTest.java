/*
 * Runs the whole program twice against an in-memory MongoDB server, then checks one region's
 * computed figures, which proves that a second run leaves the results the same as one run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MainTest {
	
	//Deux lancements sur la même base, puis la région 53 (Bretagne) calculée à la main
	@Test
	public void regionsCalculees(){
		MongoServer serveur = new MongoServer(new MemoryBackend());
		// Setting mongo.uri before Main runs makes MongoUtils.connect reach the in-memory server
		// instead of localhost.
		System.setProperty("mongo.uri", serveur.bindAndGetConnectionString());
		String[] args = {"data/communes.csv", "data/departements.csv"};
		Main.main(args);
		// The second run checks that rerunning replaces data rather than duplicating it, which is
		// why exactly two regions are expected.
		Main.main(args);
		
		MongoUtils.connect();
		DBCollection regions = MongoUtils.getDB().getCollection("regions");
		assertEquals(2, regions.count());
		BasicDBObject r = (BasicDBObject) regions.findOne("53");
		assertEquals("Bretagne", r.getString("nomR"));
		assertEquals(4000, r.getInt("ins"));
		assertEquals(850, r.getInt("abs"));
		assertEquals(3150, r.getInt("vot"));
		assertEquals(70, r.getInt("blc"));
		assertEquals(40, r.getInt("nul"));
		assertEquals(380, r.getInt("nbrNais"));
		assertEquals(28000, r.getInt("nbrIm"));
		assertEquals(0.07, r.getDouble("pourcentageIm"), 1e-9);
		assertEquals(21500, r.getDouble("revenuMed"), 1e-9);
		// (10*1000 + 6*3000) / 4000
		assertEquals(7.0, r.getDouble("tauxChom"), 1e-9);
		// Sets are compared so the order in which departments were pushed does not matter.
		assertEquals(new HashSet<>(Arrays.asList(new BasicDBObject("dep", "35"), new BasicDBObject("dep", "29"))), new HashSet<>((BasicDBList) r.get("deps")));
		BasicDBList liste = (BasicDBList) r.get("liste");
		assertEquals(2, liste.size());
		// The percentage is votes over votants: 1575 / 3150 gives 0.5.
		assertTrue(liste.contains(new BasicDBObject("nomP", "Parti A").append("nbrV", 1575).append("pourcentage", 0.5)));
		MongoUtils.close();
		serveur.shutdownNow();
	}
}
