/*
 * Defines the numeric error codes that MelnotroException carries, grouped into nested classes that
 * hold only int constants. Most groups take a hundred-block, for example Account at 1201 to 1208.
 * A few split their block into a low band and a 3X band, such as App with 1301, 1302 and 1331.
 * When adding a code, keep it inside its group's block.
 */
package com.melnotro.sdk.android;

/**
 * Codes are grouped into ranges, one nested class per range, as each class comment states. Callers
 * compare only the int from MelnotroException.getCode, so values must stay unique across all
 * classes.
 */
public final class ResultCodes {
	/**
	 * SUCCESS is the only value below 100, so any code of 100 or more comes from one of the groups
	 * below.
	 */
	public static final int SUCCESS = 0;

	/* General 1XX */
	public class General {
		public static final int BAD_REQUEST = 100;
		public static final int SYSTEM_ERROR = 101;
		public static final int BAD_ARGUMENT = 102;
		/**
		 * The server codes sit at 131 and 132, which leaves 103 to 130 unused within the 1XX
		 * block.
		 */
		public static final int SERVER_ERROR = 131;
		public static final int SERVER_EMPTY_RESPONSE = 132;

	};

	/* Network 2XX */
	public class Network {
		public static final int NO_DATA_CONNECTION = 201;
		public static final int SESSION_TIMEOUT = 202;
	};

	/* Session 11XX */
	public class Session {
		public static final int EXPIRED = 1101;
		public static final int INVALID = 1102;
	};

	/* API Client Developer Keys */
	public class DeveloperKeys {
		/**
		 * These two are five-digit codes, 20001 and 20002, outside the four-digit blocks used
		 * elsewhere.
		 */
		public static final int ID_DOESNOT_EXIST = 20001;
		public static final int KEYHASH_DOESNOT_EXIST = 20002;
	}

	/* User Login 10XX */
	public class Login {
		public static final int NOT_PRESENT = 1001;
		public static final int FAILURE = 1002;
	};

	/* Security 14XX */
	public class Security {
		public static final int INVALID_AUTH = 1401;

		/**
		 * Nested groups continue the parent's numbering instead of opening new blocks: Google
		 * takes 1402 and 1403 after INVALID_AUTH at 1401, and AppAuth continues from 1404.
		 */
		public class Google {
			public static final int INVALID_TOKEN = 1402;
			public static final int INVALID_CLIENT = 1403;

		}

		public class AppAuth {

			public static final int APP_KEY_INVALID = 1404;
			public static final int DEVELOPER_CERT_INVALID = 1405;
			public static final int INVALID_INSTALLER = 1406;
			public static final int NO_MATCHING_STORE = 1407;
			/**
			 * AppAuth adds a second band, 1431 to 1433, beside 1404 to 1407.
			 */
			public static final int DEVOLOPER_APP_SIGNATURE_NOT_FOUND = 1431;
			public static final int SIGNATURE_MISMATCH = 1432;
			public static final int NOT_FOUND = 1433;

		}
	};

	/* Account 12XX */
	public class Account {

		public static final int NO_LINKED_ACCOUNTS = 1201;
		public static final int ALREADY_REGISTERED = 1202;
		public static final int ALREADY_SECURE = 1203;
		public static final int DORVENIA_AUTH_REQUIRED = 1204;

		public static final int DOESNOT_EXIST = 1205;
		public static final int BLOCKED = 1206;
		public static final int UNVERIFIED = 1207;
		public static final int MIGRATED = 1208;

	};

	/* Product 15XX */
	public class Product {

		public static final int PRODUCT_NOT_SUBSCRIBED = 1501;
		public static final int MULTIPLE_PLANS_SUBSCRIBED = 1502;
		public static final int NOT_VALID = 1503;
		public static final int NOT_ACTIVE = 1504;
		public static final int PRODUCT_ALREADY_BOUGHT = 1505;
	};

	/* Store 17XX */
	public class Store {
		/**
		 * Product, Store, Plan, App and Kitty all reuse the names NOT_VALID and NOT_ACTIVE, so
		 * only the enclosing class tells them apart; Store.NOT_VALID is 1701, while Plan.NOT_VALID
		 * is 1801.
		 */
		public static final int NOT_VALID = 1701;
		public static final int NOT_ACTIVE = 1702;
	};

	/* Plan 18XX */
	public class Plan {
		public static final int NOT_VALID = 1801;
		public static final int NOT_ACTIVE = 1802;
	};

	/* Appliation 13XX */
	public class App {
		public static final int NOT_VALID = 1301;
		public static final int NOT_ACTIVE = 1302;
		public static final int PACKAGE_NAME_NOT_FOUND = 1331;
	};

	/* Kitty 19XX */
	public class Kitty {
		public static final int NOT_VALID = 1901;
		public static final int NOT_ACTIVE = 1902;
		public static final int TOPUP_REJECTED = 1903;
	};

	/* Consumption 16XX */
	public class Consumption {
		/* 160X consumption specific */
		public static final int KITTY_MISMATCH = 1601;
		public static final int INSUFFICIENT_BALANCE = 1602;
		public static final int CURRENCY_MISMATCH = 1603;

		/**
		 * Like App and AppAuth, Consumption splits its block into a 160X band and a 163X band.
		 */
		public static final int NOT_ALLOWED = 1631;
		public static final int NOT_ALLOWED_BUT_PROCURE_ALLOWED = 1632;
		public static final int NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED = 1633;

	}

	/* SDK related error code range: 21XX */
	public class DeveloperSDK {
		public static final int INVALID_DEVELOPER_APP_KEY = 2101;
		public static final int SERVICE_DISCONNECTED = 2102;
		public static final int APP_NOT_INSTALLED = 2103;
		public static final int REMOTE_EXCEPTION = 2104;
	}
}
