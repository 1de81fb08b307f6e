PRAGMA user_version = 29;
