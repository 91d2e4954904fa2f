#!/usr/bin/env python3
"""Stand-in for the company's server that HiveConnect and DashboardFragment call, which cannot be
had here. It keeps an in-memory store seeded from data.json (one company, one employee account,
customers, products and documents) and computes every reply from it. Only the calls the app makes
are served.

    python3 stubs/server.py [port]      (listens on 127.0.0.1; port 0 picks a free one)

The app reaches it through the system property hiveinvoice.url, e.g. http://127.0.0.1:8765.
"""
import base64
import binascii
import hashlib
import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {'1': 'Devis', '2': 'Facture', '5': 'Achat', '6': 'Rappel', '7': 'Note de crédit'}
DOCUMENT_KEYS = ['VCS', 'address', 'bringBackAmount', 'commercialName', 'currency', 'date', 'dateNextInvoice',
                 'dateStart', 'deposit', 'documentNumber', 'documentSold', 'firstName', 'id', 'ledgerReference',
                 'name', 'nbOccurrence', 'paymentState', 'paymentStateNumber', 'peopleId', 'peopleName',
                 'previousDocumentId', 'professional', 'recurringId', 'recurringStatus', 'recurringType',
                 'recurringTypeNumber', 'reveDossier', 'state', 'stateNumber', 'totalAmount', 'totalExcludingVat',
                 'totalVat', 'typeDocument', 'typeDocumentNumber', 'validity']
CUSTOMER_KEYS = ['active', 'activity', 'address', 'commercialName', 'contactFirstName', 'contactName',
                 'contactPhoneNumber', 'country', 'email', 'fullName', 'houseNumber', 'id', 'locality', 'nbrContact',
                 'peopleFirstName', 'peopleName', 'phoneNumber', 'professional', 'state', 'stateNumber', 'street',
                 'vat', 'vatRate', 'zipCode']
PRODUCT_KEYS = ['PCMN', 'active', 'currency', 'description', 'id', 'reference', 'salePrice', 'unity', 'vatRate',
                'vatRateNumber']


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


class Store:
    def __init__(self, path):
        with open(path, encoding='utf-8') as f:
            data = json.load(f)
        self.lock = Lock()
        self.company = data['company']
        self.employee = data['employee']
        self.customers = {c['id']: c for c in data['customers']}
        self.products = {p['id']: p for p in data['products']}
        self.documents = {}
        for doc in data['documents']:
            self.documents[doc['id']] = doc
            doc['lines'] = self.lines(doc['lines'])

    def authorized(self, header):
        if not header or not header.startswith('Basic '):
            return False
        try:
            login, _, password = base64.b64decode(header[6:]).decode('utf-8').partition(':')
        except (binascii.Error, UnicodeDecodeError):
            return False
        digest = 'sha256:' + hashlib.sha256(password.encode('utf-8')).hexdigest()
        return login == self.employee['email'] and digest == self.employee['password']

    @staticmethod
    def next_id(table):
        return str(max((int(k) for k in table), default=0) + 1)

    def lines(self, wanted):
        """A document's lines from [{id, qty}], each naming a stored product, priced as it is now."""
        lines = []
        for item in wanted:
            product = self.products.get(str(item.get('id')))
            if product is None:
                raise HttpError(400, 'unknown product %s' % item.get('id'))
            lines.append(dict(product, qty=int(item.get('qty', 1))))
        return lines

    @staticmethod
    def totals(doc):
        excluding = sum(line['salePrice'] * line['qty'] for line in doc['lines'])
        vat = sum(line['salePrice'] * line['qty'] * rate(line['vatRate']) / 100 for line in doc['lines'])
        return round(excluding, 2), round(vat, 2), round(excluding + vat, 2)

    def document_view(self, doc):
        excluding, vat, total = self.totals(doc)
        number = doc.get('typeDocumentNumber', '')
        out = {key: doc.get(key, '') for key in DOCUMENT_KEYS}
        out.update(typeDocument=TYPES.get(number, ''), currency='EUR', documentNumber='%s-%04d' % (number, int(doc['id'])),
                   totalExcludingVat='%.2f' % excluding, totalVat='%.2f' % vat, totalAmount='%.2f' % total)
        return out

    # --- the calls ---------------------------------------------------------------------------
    def auth(self, body):
        return {'employee': self.employee, 'company': self.company}

    def dashboard(self, body):
        count = {n: sum(1 for d in self.documents.values() if d['typeDocumentNumber'] == n) for n in TYPES}
        data = {'estimate': count['1'], 'invoice': count['2'], 'reminder': count['6'], 'creditNote': count['7']}
        reminders = [d for d in self.documents.values() if d['typeDocumentNumber'] == '6']
        sales = [{'date': d['date'], 'amount': self.totals(d)[2]}
                 for d in self.documents.values() if d['typeDocumentNumber'] == '2']
        return {'keyFacts': {'client': {'data': data, 'total': sum(data.values())}},
                'litigation': {'toLitigation': {'nb': len(reminders),
                                                'amount': round(sum(self.totals(d)[2] for d in reminders), 2)}},
                'result': {'sales': sales}}

    def mobile_dashboard(self):
        facts = self.dashboard({})
        data, litigation = facts['keyFacts']['client']['data'], facts['litigation']['toLitigation']
        sales = sum(s['amount'] for s in facts['result']['sales'])
        rows = [('Devis', data['estimate']), ('Factures', data['invoice']), ('Rappels', data['reminder']),
                ('Notes de crédit', data['creditNote']), ('En litige', '%d (%.2f €)' % (litigation['nb'], litigation['amount'])),
                ('Ventes', '%.2f €' % sales)]
        cells = ''.join('<tr><td>%s</td><td>%s</td></tr>' % (html.escape(k), html.escape(str(v))) for k, v in rows)
        return ('<html><body><h1>%s</h1><table>%s</table></body></html>'
                % (html.escape(self.company['name']), cells))

    def list_documents(self, body):
        wanted = str(body.get('type', 0))
        return {d['id']: self.document_view(d) for d in self.documents.values()
                if wanted == '0' or d['typeDocumentNumber'] == wanted}

    def document_lines(self, body):
        doc = self.documents.get(str(body.get('documentId')))
        if doc is None:
            return {}
        return {str(i + 1): {'currency': 'EUR', 'documentProductDescription': line['description'],
                             'productId': line['id'], 'productReference': line['reference'],
                             'salePrice': line['salePrice'], 'productQuantity': line['qty'],
                             'documentProductUnity': line.get('unity', ''), 'vatRate': line['vatRate'],
                             'productVat': str(rate(line['vatRate']))}
                for i, line in enumerate(doc['lines'])}

    def save_document(self, body):
        # createDocument sends typeDocument and commercialName; editingDocument and createPurchase
        # send type and client. delais carries the date.
        name = body.get('typeDocument', body.get('type'))
        number = str(body.get('typeDocumentNumber') or '') or next((n for n, t in TYPES.items() if t == name), '')
        doc_id = str(body.get('id') or '')
        if doc_id:
            doc = self.documents.get(doc_id)
            if doc is None:
                raise HttpError(404, 'unknown document %s' % doc_id)
        else:
            if number not in TYPES:
                raise HttpError(400, 'unknown document type %s' % name)
            doc_id = self.next_id(self.documents)
            doc = {'id': doc_id, 'typeDocumentNumber': number, 'state': 'Brouillon', 'stateNumber': '0',
                   'paymentState': 'Non payé', 'paymentStateNumber': '0', 'lines': []}
            self.documents[doc_id] = doc
        if number in TYPES:
            doc['typeDocumentNumber'] = number
        for key, target in (('commercialName', 'commercialName'), ('client', 'commercialName'),
                            ('delais', 'date'), ('peopleId', 'peopleId'), ('peopleName', 'peopleName')):
            if key in body:
                doc[target] = str(body[key])
        if 'list_products' in body:
            doc['lines'] = self.lines(body['list_products'])
        return {'id': doc_id}

    def view_document(self, body):
        doc = self.documents.get(str(body.get('id')))
        if doc is None:
            raise HttpError(404, 'unknown document %s' % body.get('id'))
        view = self.document_view(doc)
        rows = ''.join('<tr><td>%s</td><td>%s</td><td>%d</td><td>%.2f €</td></tr>'
                       % (html.escape(l['reference']), html.escape(l['description']), l['qty'], l['salePrice'] * l['qty'])
                       for l in doc['lines'])
        image = '<img src="data:image/png;base64,%s"/>' % doc['file'] if doc.get('file') else ''
        page = ('<html><body><h1>%s %s</h1><p>%s — %s</p>%s<table>%s</table>'
                '<p>Total HTVA : %s €</p><p>TVA : %s €</p><p>Total TVAC : %s €</p></body></html>'
                % (html.escape(view['typeDocument']), view['documentNumber'], html.escape(view['commercialName']),
                   html.escape(view['date']), image, rows, view['totalExcludingVat'], view['totalVat'],
                   view['totalAmount']))
        return {'html': page}

    def upload(self, body):
        try:
            image = base64.b64decode(body['file'])
        except (KeyError, TypeError, binascii.Error):
            raise HttpError(400, 'no file')
        if not image.startswith(b'\x89PNG') and not image.startswith(b'\xff\xd8'):
            raise HttpError(400, 'the file is not an image')
        doc_id = self.next_id(self.documents)
        self.documents[doc_id] = {'id': doc_id, 'typeDocumentNumber': '5', 'commercialName': 'Ticket scanné',
                                  'state': 'Brouillon', 'stateNumber': '0', 'paymentState': 'Non payé',
                                  'paymentStateNumber': '0', 'lines': [],
                                  'file': base64.b64encode(image).decode('ascii')}
        return {'id': doc_id}

    def list_customers(self, body):
        return {c['id']: {key: str(c.get(key, '')) for key in CUSTOMER_KEYS}
                | {'address': ' '.join(filter(None, (c.get(k) for k in ('street', 'houseNumber', 'zipCode', 'locality'))))}
                for c in self.customers.values()}

    def save_customer(self, body):
        return {'id': self.save(self.customers, body, ['contactFirstName', 'contactName', 'contactPhoneNumber',
                                                       'email', 'fullName', 'vat'])}

    def list_products(self, body):
        return {p['id']: {key: p.get(key, '') for key in PRODUCT_KEYS}
                | {'currency': 'EUR', 'active': '1', 'vatRateNumber': str(rate(p['vatRate']))}
                for p in self.products.values()}

    def save_product(self, body):
        rate(body.get('vatRate', '0'))
        try:
            body['salePrice'] = float(body.get('salePrice', 0))
        except (TypeError, ValueError):
            raise HttpError(400, 'salePrice is not a number')
        return {'id': self.save(self.products, body, ['PCMN', 'description', 'reference', 'salePrice', 'vatRate'])}

    def save(self, table, body, keys):
        """Creates a record when the body has no id, else updates the one it names."""
        record_id = str(body.get('id') or '')
        if record_id and record_id not in table:
            raise HttpError(404, 'unknown id %s' % record_id)
        if not record_id:
            record_id = self.next_id(table)
            table[record_id] = {'id': record_id}
        table[record_id].update({key: body[key] for key in keys if key in body})
        return record_id

    def save_profile(self, body):
        for key, value in body.items():
            owner, _, field = key.partition('_')
            target = {'company': self.company, 'employee': self.employee}.get(owner)
            if target is not None and field in target and field != 'id':
                target[field] = str(value)
        return {}

    def logo(self, body):
        name = os.path.basename(str(body.get('logo', '')))
        path = os.path.join(HERE, name)
        if not name or not os.path.isfile(path):
            raise HttpError(404, 'no logo %s' % name)
        with open(path, 'rb') as f:
            return {'logo': base64.b64encode(f.read()).decode('ascii')}


def rate(text):
    """A VAT rate as a number: '21%' gives 21.0."""
    try:
        return float(str(text).replace('%', '') or 0)
    except ValueError:
        raise HttpError(400, 'bad VAT rate %s' % text)


CALLS = {'/api/auth': Store.auth, '/api/dashboard': Store.dashboard, '/api/documents': Store.list_documents,
         '/api/document/products': Store.document_lines, '/api/document': Store.save_document,
         '/api/document/view': Store.view_document, '/api/document/upload': Store.upload,
         '/api/clients': Store.list_customers, '/api/client': Store.save_customer,
         '/api/products': Store.list_products, '/api/product': Store.save_product, '/api/user': Store.save_profile,
         '/api/logo': Store.logo}


class Handler(BaseHTTPRequestHandler):
    store = None

    def reply(self, status, body, content_type='application/json; charset=utf-8'):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        if status == 401:
            self.send_header('WWW-Authenticate', 'Basic realm="HiveInvoice"')
        self.end_headers()
        self.wfile.write(data)

    def handle_call(self):
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length else b''
        if not self.store.authorized(self.headers.get('Authorization')):
            return self.reply(401, json.dumps({'error': 'bad credentials'}))
        with self.store.lock:
            try:
                if self.path == '/company/mobileDashboard':
                    return self.reply(200, self.store.mobile_dashboard(), 'text/html; charset=utf-8')
                call = CALLS.get(self.path)
                if call is None:
                    raise HttpError(404, 'no call %s' % self.path)
                try:
                    body = json.loads(raw.decode('utf-8') or '{}')
                except ValueError:
                    raise HttpError(400, 'the body is not JSON')
                return self.reply(200, json.dumps(call(self.store, body), ensure_ascii=False))
            except HttpError as e:
                return self.reply(e.status, json.dumps({'error': str(e)}))

    do_GET = do_POST = handle_call

    def log_message(self, format, *args):
        sys.stderr.write('stub server: %s\n' % (format % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    Handler.store = Store(os.path.join(HERE, 'data.json'))
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('listening on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
