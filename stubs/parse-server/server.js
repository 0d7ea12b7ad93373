// Local stand-in for the app's hosted Parse backend: the real Parse Server, on a PostgreSQL
// database of this machine, serving 127.0.0.1:1337/parse with the keys that MyApplication gives.
// At start it loads seed.json with the master key, its dates counted from today.
const path = require('path');
process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || path.join(__dirname, 'run', 'logs');
const express = require('express');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const masterKey = 'LOCAL_MASTER_KEY';

async function rest(method, route, body) {
  const res = await fetch(`${serverURL}/${route}`, {
    method,
    headers: {
      'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
      'X-Parse-Master-Key': masterKey,
      'Content-Type': 'application/json',
    },
    body: JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
  return json;
}

// A seed value {"$days": n} is a Date n days from now; {"$ref": "name"} points at a seeded object.
function resolve(fields, ids) {
  const out = {};
  for (const [key, value] of Object.entries(fields)) {
    if (value && value.$days !== undefined) {
      out[key] = { __type: 'Date', iso: new Date(Date.now() + value.$days * 86400000).toISOString() };
    } else if (value && value.$ref) {
      out[key] = { __type: 'Pointer', ...ids[value.$ref] };
    } else if (key !== '$name' && key !== '$food') {
      out[key] = value;
    }
  }
  return out;
}

async function seed() {
  const data = require('./seed.json');
  const ids = {};
  for (const [className, objects] of Object.entries(data)) {
    for (const object of objects) {
      const created = await rest('POST', `classes/${className}`, resolve(object, ids));
      ids[object.$name] = { className, objectId: created.objectId };
      if (object.$food) {
        await rest('PUT', `classes/${className}/${created.objectId}`, {
          food: { __op: 'AddRelation', objects: object.$food.map((name) => ({ __type: 'Pointer', ...ids[name] })) },
        });
      }
    }
  }
}

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI,
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL,
    allowClientClassCreation: true,
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  await new Promise((ok) => app.listen(port, '127.0.0.1', ok));
  await seed();
  console.log(`seeded; listening on ${serverURL}`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
